package io.unico.sdk.capture

/** Receives the capture's errors (CaptureErrorHandler, CaptureCrashHandler). */
interface CaptureErrorListener {
    fun onErrorAcessoBio(error: CaptureError)

    fun onHandlerInstalled()

    fun onError(error: CaptureError)
}
