package io.unico.sdk.capture

import java.lang.reflect.Type

/**
 * A request to the SDK's API: where it goes (its URL, with the path parameter filled in), the
 * method, body and headers it is sent with, the type its answer decodes to (SecureRequestExecutor
 * decodes a secured answer into it) and whether it must go out encoded. UrlConnectionRequestExecutor
 * sends it under the name HttpRequest.
 */
class ApiRequest(
    private val url: String,
    private val method: HttpMethod,
    private val body: Any,
    private val headers: MutableMap<String, String>,
    private val responseType: Type,
    private val pathParameter: PathParameter?,
    private val policy: RequestPolicy,
) {
    fun url(): String = url

    fun body(): Any = body

    fun headers(): MutableMap<String, String> = headers

    fun pathParameter(): PathParameter? = pathParameter

    fun responseType(): Type = responseType

    fun policy(): RequestPolicy = policy

    /** The type the answer to this request decodes to. */
    fun decodingContext(): Type = responseType

    /** This request with another body, its answer decoded to [type]. */
    fun withBody(type: Type, body: Any): ApiRequest =
        ApiRequest(url, method, body, headers, type, pathParameter, policy)

    companion object {
        /** Runs the getter chosen by selector + offset (0: the request's method); salt does not count. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, selector: Int, offset: Int, salt: Int): Any =
            when (selector + offset) {
                0 -> (args[0] as ApiRequest).method
                else -> throw IllegalArgumentException("no getter ${selector + offset}")
            }
    }
}
