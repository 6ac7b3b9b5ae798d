package io.unico.sdk.capture

internal interface CaptureController {

    fun handleCapture(capturedImages: CaptureData, isCameraPermanentlyClosed: CaptureStatus)

    fun finishSession(sessionData: SessionData, sessionId: SessionInfo?, onFinish: (() -> Unit)? = null)

    fun updateMatchStrength(matchStrength: Boolean)

    fun stop()
}
