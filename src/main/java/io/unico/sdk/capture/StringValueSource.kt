/*
 * Reads a string by key, given a second string, and the answer may be null.
 */
package io.unico.sdk.capture

interface StringValueSource {
    fun read(key: String, value: String): String?
}
