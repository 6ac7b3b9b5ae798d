/*
 * Forwards each recorded event string unchanged to the injected EventSink.
 */
package io.unico.sdk.capture

class EventRecorder(private val sink: EventSink) {
    fun record(event: String) {
        sink.send(event)
    }
}
