package io.unico.sdk.capture

/** The code and message CaptureCrashHandler gives an SDK error it caught. */
data class CaptureErrorDetails(val code: String, val message: String)
