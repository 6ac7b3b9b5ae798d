package io.unico.sdk.capture

/** How a [RequestBuilder] writes a body. */
enum class ContentType {
    DEFAULT
}
