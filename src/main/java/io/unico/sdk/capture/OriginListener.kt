package io.unico.sdk.capture

/** Told where a capture came from (StatusOriginListener hands it to the status tracker). */
interface OriginListener {
    fun onOrigin(origin: CaptureOrigin)
}
