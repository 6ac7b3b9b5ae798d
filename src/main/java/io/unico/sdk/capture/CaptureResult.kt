package io.unico.sdk.capture

/** How a capture ended: what it produced, or the error code it failed with. */
sealed class CaptureResult {

    class Success(val value: Any) : CaptureResult()

    class Failure(val code: Int) : CaptureResult()
}
