package io.unico.sdk.capture

/** Takes a camera event; answers whether it was handed on, or null where there was none. */
interface CameraEventSink<I, O> {
    fun dispatch(event: I): O
}
