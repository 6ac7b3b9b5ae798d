package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class CameraListener2 internal constructor(
    private val event: CaptureController,
    private val mode: CaptureResult
) : CaptureListener {

    override fun onError(error: CaptureError) {
        event.finish(CaptureResult.Failure(37))
    }

    override fun onFinished() {
        event.finish(mode)
    }

    override fun onStateChanged(faceDetect: Boolean) {
        event.stateCallback(faceDetect)
    }

    override fun onOutcome(outcome: CaptureOutcome) {
        if (outcome.isComplete()) {
            event.finish(mode)
            return
        }

        runBlocking {
            event.restartCapture()
        }
    }

    override suspend fun awaitResponse(): CaptureResponse {
        return event.responseHandler(mode)
    }

    override fun onClosed() {
        // Runs on the controller's dispatcher and blocks until it is done
        runBlocking {
            withContext(event.dispatcher) {
                event.closeCapture()
            }
        }
    }
}
