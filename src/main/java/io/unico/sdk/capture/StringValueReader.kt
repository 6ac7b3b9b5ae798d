package io.unico.sdk.capture

/**
 * Delegates every read call unchanged to the wrapped StringValueSource.
 */
class StringValueReader(private val source: StringValueSource) {

    fun read(key: String, value: String): String? = source.read(key, value)
}
