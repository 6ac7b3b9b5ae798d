package io.unico.sdk.capture

/** A payload in its JSON form, as JsonPayloadConverter hands it to a handler. */
data class PayloadRequest(val json: String)
