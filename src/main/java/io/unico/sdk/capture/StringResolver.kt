/*
 * Resolves a string by key, given a default, and the answer may still be null.
 */
package io.unico.sdk.capture

interface StringResolver {
    fun resolve(key: String, default: String): String?
}
