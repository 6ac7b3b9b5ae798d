package io.unico.sdk.capture

/**
 * Forwards events to the wrapped publisher
 */
class PublisherAdapter(private val source: EventPublisher) : EventChannel {

    override fun send(new: EventPayload?): Boolean {
        return source.publish(new)
    }

    override fun send() = source.publish()
}
