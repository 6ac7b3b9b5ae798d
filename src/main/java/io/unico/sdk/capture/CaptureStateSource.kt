package io.unico.sdk.capture

/** Gives the capture's current [CaptureState] ([CaptureStateController] is one). */
interface CaptureStateSource {
    fun currentState(): CaptureState
}
