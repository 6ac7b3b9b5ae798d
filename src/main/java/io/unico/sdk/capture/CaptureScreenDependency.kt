package io.unico.sdk.capture

/** What the capture screen is built on; [CaptureScreenSupplier] resolves it. */
interface CaptureScreenDependency {
    fun onSystemChangedTypeCameraTimeoutFaceInference(): Boolean
}
