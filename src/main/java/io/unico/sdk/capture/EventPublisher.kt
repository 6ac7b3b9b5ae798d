package io.unico.sdk.capture

/** Publishes a capture event, or the pending ones (PublisherAdapter). */
interface EventPublisher {
    fun publish(payload: EventPayload?): Boolean
    fun publish(): Boolean
}
