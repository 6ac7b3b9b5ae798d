package io.unico.sdk.capture

/** The host side of FaceTecActivity's face-scan flow. */
interface FaceTecCallbacks {
    /** The capture ended with [result] ([data]: the liveness session's counts, if any); [close] closes the screen. */
    fun onCaptureFinished(result: CaptureResult, data: SessionInfo?, close: () -> Unit = {})

    /** The screen was destroyed. */
    fun onActivityDestroyed()

    /** Asks the host for its verdict on [payload] (a completed face scan). */
    fun requestPredictPayload(payload: FaceScanPayload, listener: PredictPayloadListener)

    /** Whether the last scan was approved. */
    fun onPredictResult(isValid: Boolean)
}
