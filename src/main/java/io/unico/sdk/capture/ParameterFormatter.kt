package io.unico.sdk.capture

/** Fills a text from a map: each key found in the text is replaced by its value (HintFormatter). */
open class ParameterFormatter {
    companion object {
        @JvmStatic
        fun format(text: String, values: Map<String, Any>): String? =
            values.entries.fold(text) { filled, (key, value) -> filled.replace(key, value.toString()) }
    }
}
