package io.unico.sdk.capture

class StringValueReader(private val assistData: StringValueSource) {

    fun read(key: String, value: String): String? = assistData.read(key, value)
}
