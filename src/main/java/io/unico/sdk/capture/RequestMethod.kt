package io.unico.sdk.capture

/** The HTTP method a [RequestBuilder] sends with. */
enum class RequestMethod {
    POST
}
