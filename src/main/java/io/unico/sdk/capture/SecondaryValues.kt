package io.unico.sdk.capture

/** The event and the screen with the error that PayloadResponseReader reads from a processed payload's answer. */
data class SecondaryValues(val event: String, val screenWithError: String)
