package io.unico.sdk.capture

import io.unico.liveness.dorothy.presentation.DorothyActivity
import kotlinx.coroutines.CoroutineDispatcher

internal interface CaptureController {
    // The liveness screen, the dispatcher and the retry the try-again coroutines use.
    val activity: DorothyActivity

    val dispatcher: CoroutineDispatcher

    fun retryCapture()

    fun handleCapture(capturedImages: CaptureData, isCameraPermanentlyClosed: CaptureStatus)

    fun finishSession(sessionData: SessionData, sessionId: SessionInfo?, onFinish: (() -> Unit)? = null)

    fun updateMatchStrength(matchStrength: Boolean)

    fun stop()

    // What ControllerCaptureListener hands the capture's outcome to.
    fun finish(result: CaptureResult)

    fun stateCallback(faceDetect: Boolean)

    suspend fun restartCapture()

    suspend fun responseHandler(result: CaptureResult): CaptureResponse

    suspend fun closeCapture()
}
