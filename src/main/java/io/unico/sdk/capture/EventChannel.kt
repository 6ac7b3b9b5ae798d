package io.unico.sdk.capture

/** Sends a capture event, or the pending ones (PublisherAdapter). */
interface EventChannel {
    fun send(new: EventPayload?): Boolean
    fun send(): Boolean
}
