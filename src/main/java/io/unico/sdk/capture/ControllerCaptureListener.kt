/*
 * Forwards capture events to a CaptureController. Errors, onFinished and complete outcomes end the
 * capture through finish, and incomplete outcomes restart it. Face-detect changes go to
 * stateCallback. Closing runs closeCapture on the controller's dispatcher and blocks the caller
 * until it returns.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ControllerCaptureListener internal constructor(
    private val controller: CaptureController,
    private val result: CaptureResult
) : CaptureListener {

    override fun onError(error: CaptureError) {
        // Every error gives the same failure code, whatever the CaptureError holds.
        controller.finish(CaptureResult.Failure(37))
    }

    override fun onFinished() {
        controller.finish(result)
    }

    override fun onStateChanged(faceDetect: Boolean) {
        controller.stateCallback(faceDetect)
    }

    override fun onOutcome(outcome: CaptureOutcome) {
        if (outcome.isComplete()) {
            controller.finish(result)
            return
        }

        runBlocking {
            controller.restartCapture()
        }
    }

    override suspend fun awaitResponse(): CaptureResponse {
        return controller.responseHandler(result)
    }

    override fun onClosed() {
        // Runs on the controller's dispatcher and blocks until it is done
        runBlocking {
            withContext(controller.dispatcher) {
                controller.closeCapture()
            }
        }
    }
}
