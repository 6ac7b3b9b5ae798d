package io.unico.sdk.capture

/** The result of a lookup or upload: its value, or the error it failed with (LookupUseCase, DefaultCaptureProcessor). */
sealed class OperationResult<out T> {

    class Success<out T>(val value: T) : OperationResult<T>()

    class Failure(val error: Any) : OperationResult<Nothing>()
}
