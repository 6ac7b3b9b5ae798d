/*
 * Serializes an object to JSON with Gson, hands it to the handler, and wraps the reply, using an
 * empty string when the handler returns null.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

class JsonPayloadConverter(
        private val source: PayloadHandler
) {

    fun convert(o: Any): Any {
        val jsonObject = Gson().toJson(o)
        return PayloadResponse(
                source.handle(PayloadRequest(jsonObject)) ?: ""
        )
    }
}
