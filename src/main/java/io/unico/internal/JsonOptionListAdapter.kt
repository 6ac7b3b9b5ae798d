package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class JsonOptionListAdapter : TypeAdapter<List<JsonOption>>() {

    override fun read(reader: JsonReader): List<JsonOption> {
        return reader.readOptions()
    }

    // Writes nothing; the adapter is only used for reading.
    override fun write(writer: JsonWriter, value: List<JsonOption>?) {
    }

    // Reads a string array, skipping entries that match no option
    private fun JsonReader.readOptions() : List<JsonOption> {
        return beginArray().run {
            generateSequence { if (hasNext()) nextString() else null }
                .mapNotNull { string -> JsonOption.values().firstOrNull { it.jsonValue() == string } }
                .toList()
                .also { endArray() }
        }
    }
}
