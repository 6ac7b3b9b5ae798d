package io.unico.sdk.capture

/** The capture screen, which [CaptureScreenSupplier] builds on the registered [CaptureScreenDependency]. */
interface CaptureScreen {
    fun onSystemClosedCameraTimeoutSession(): Boolean
}
