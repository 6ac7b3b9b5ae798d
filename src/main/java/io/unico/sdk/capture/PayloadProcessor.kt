package io.unico.sdk.capture

/** Processes a JSON payload and gives the JSON answer, or null (PayloadResponseReader reads it). */
fun interface PayloadProcessor {
    fun process(payload: Payload): String?
}
