package io.unico.sdk.capture

/** Listens to one capture: its error, state, outcome and end. */
interface CaptureListener {
    fun onError(error: CaptureError)

    fun onFinished()

    fun onStateChanged(faceDetect: Boolean)

    fun onOutcome(outcome: CaptureOutcome)

    suspend fun awaitResponse(): CaptureResponse

    fun onClosed()
}
