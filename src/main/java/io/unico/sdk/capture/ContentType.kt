package io.unico.sdk.capture

/** How a [RequestBuilder] writes a body: the default way, or the alternate environment's (RemoteSearchRepository names it PayloadFormat). */
enum class ContentType {
    DEFAULT,
    ALTERNATE
}
