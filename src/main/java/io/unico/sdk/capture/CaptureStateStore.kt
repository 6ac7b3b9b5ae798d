package io.unico.sdk.capture

/** Holds the capture's current [CaptureState], which [CaptureStateController] reads. */
interface CaptureStateStore {
    fun currentState(): CaptureState
}
