package io.unico.sdk.capture

/** A result carrying a value or the [CaptureError] it failed with (CaptureResultExtensions work on it; another class than the capture's [CaptureResult]). */
sealed class CaptureValueResult<out T : Any> {
    class Success<out T : Any>(private val value: T) : CaptureValueResult<T>() {
        fun value(): T = value
    }

    class Failure(private val error: CaptureError) : CaptureValueResult<Nothing>() {
        fun error(): CaptureError = error
    }
}
