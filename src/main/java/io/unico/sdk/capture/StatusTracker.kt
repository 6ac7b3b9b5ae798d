package io.unico.sdk.capture

/** Records where a capture came from (StatusOriginListener hands each origin on to it). */
interface StatusTracker {
    fun trackOrigin(origin: CaptureOrigin)
}
