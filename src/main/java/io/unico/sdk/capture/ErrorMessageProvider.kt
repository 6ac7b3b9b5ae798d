/*
 * Gives an error message through one method, always as a non-null String.
 */
package io.unico.sdk.capture

interface ErrorMessageProvider {

    fun errorMessage(): String
}
