package io.unico.sdk.capture

class StringLookup(private val source: StringSource) {
    fun find(key: String): String? {
        return source.getString(
            key
        )
    }
}
