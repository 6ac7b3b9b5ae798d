/*
 * Gives a message through its one method as a non-null String.
 */
package io.unico.sdk.capture

interface ErrorMessageSource {

    fun message(): String
}
