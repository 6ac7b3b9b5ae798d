package io.unico.sdk.capture

import java.lang.reflect.Type

/**
 * A request to the SDK's API: the body and headers it is sent with, and the type its answer
 * decodes to (SecureRequestExecutor decodes a secured answer into it).
 */
class ApiRequest(
    private val body: Any,
    private val headers: MutableMap<String, String>,
    private val responseType: Type,
) {
    fun body(): Any = body

    fun headers(): MutableMap<String, String> = headers

    /** The type the answer to this request decodes to. */
    fun decodingContext(): Type = responseType

    /** This request with another body, its answer decoded to [type]. */
    fun withBody(type: Type, body: Any): ApiRequest = ApiRequest(body, headers, type)
}
