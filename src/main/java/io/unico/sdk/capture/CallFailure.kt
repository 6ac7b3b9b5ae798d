package io.unico.sdk.capture

/** The failure a CallOutcome ends in: its message and, where there is one, its cause. */
data class CallFailure(val message: String, val cause: Throwable? = null)
