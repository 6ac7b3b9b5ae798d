/*
 * Looks up a string by key and returns whatever the provider gives.
 */
package io.unico.sdk.capture

class StringLookup(private val source: KeyValueProvider) {
    fun find(key: String): String? {
        return source.getString(
            key
        )
    }
}
