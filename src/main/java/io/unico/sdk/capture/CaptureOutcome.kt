package io.unico.sdk.capture

/** The outcome of a capture step: complete, or to be captured again. */
interface CaptureOutcome {
    fun isComplete(): Boolean
}
