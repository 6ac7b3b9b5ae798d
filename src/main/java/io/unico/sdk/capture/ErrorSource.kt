package io.unico.sdk.capture

/** Where an error came from: its origin and a detail (DorothyActivity). */
data class ErrorSource(val origin: String, val detail: String)
