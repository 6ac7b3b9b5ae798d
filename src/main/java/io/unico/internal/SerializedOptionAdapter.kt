/*
 * Gson adapter that reads a SerializedOption from a JSON string by matching its serialized name;
 * writing emits nothing.
 */
package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class SerializedOptionAdapter : TypeAdapter<SerializedOption>() {

    private fun parseOption(reader: JsonReader?) : SerializedOption? {
        val value = reader?.nextString()
        // A string that matches no option yields null rather than an error.
        return SerializedOption.values().firstOrNull { it.serializedName() == value }
    }

    override fun read(reader: JsonReader?): SerializedOption? = parseOption(reader)

    override fun write(writer: JsonWriter?, value: SerializedOption?) {}
}
