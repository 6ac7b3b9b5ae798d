package io.unico.sdk.capture

/** The two texts shown for an error. */
data class ErrorTexts(val first: String, val second: String)
