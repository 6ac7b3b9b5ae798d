package io.unico.sdk.capture

/** The HTTP method a request is sent with (RequestBuilder, UrlConnectionRequestExecutor). */
enum class HttpMethod {
    POST,
    PUT,
    PATCH;

    /** The method's name as HttpURLConnection takes it. */
    fun methodName(): String = name
}
