/*
 * Extensions on the capture result alias that pull out the value or error by subtype, or run a
 * callback on success or failure and return the same result so calls can chain.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureValueResult as CaptureResult

fun <T : Any> CaptureResult<T>.errorOrEmpty(): CaptureError = when (this) {
    is CaptureResult.Failure -> error()
    else -> CaptureError("")
}

inline fun <T : Any> CaptureResult<T>.valueOrNull(): T? =
    when (this) {
        is CaptureResult.Success -> value()
        else -> null
    }

inline fun <T : Any> CaptureResult<T>.onSuccess(manualHandle: (T) -> Unit): CaptureResult<T> {
    if (this is CaptureResult.Success) manualHandle(value())
    return this
}

inline fun <T : Any> CaptureResult<T>.onFailure(errorHandle: (CaptureError) -> Unit): CaptureResult<T> {
    if (this is CaptureResult.Failure) errorHandle(error())
    return this
}
