package io.unico.sdk.capture

/** Told each [ErrorInfo] ErrorCallbackAdapter handles. */
fun interface ErrorInfoCallback {
    fun onError(error: ErrorInfo)
}
