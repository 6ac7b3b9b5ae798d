/*
 * Gives a text without suspending, and unlike StringProvider it never answers null.
 */
package io.unico.sdk.capture

interface TextProvider {
    fun text(): String
}
