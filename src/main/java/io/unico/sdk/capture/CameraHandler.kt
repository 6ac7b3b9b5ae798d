package io.unico.sdk.capture

/**
 * Declares the camera hooks for opening, closing and permission results, leaving all behavior to
 * implementations.
 */
interface CameraHandler {

    fun openCamera(type: CameraType, shouldForceWeakCapture: WeakCaptureFlag?, onCameraThrowsAndBreaksFlow: () -> Unit)

    fun closeCamera(type: CameraType, sdkIsDestroyed: SdkDestroyedFlag)

    fun onPermissionResult(granted: Boolean)
}
