/*
 * Callbacks for each stage of a selfie capture: permission, the camera opening, getting ready and
 * closing, errors, timeouts, the user closing the camera, and success. onPermissionRequired and
 * onSuccess also take a function alongside their data.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

internal interface CameraCaptureListener {
    fun onPermissionGranted()
    fun onPermissionDenied()
    fun onCameraOpened(checkCamera: PreparedCamera)
    fun onCameraClosed()
    fun onPermissionRequired(checkCamera: PreparedCamera, callback: () -> Unit)
    fun onCameraReady(checkCamera: PreparedCamera)
    fun onError(errorBio: ErrorBio)
    fun onCaptureSuccess(result: UnicoCheckCameraImplprepareCamera1)
    fun onCaptureTimeout()
    fun onSessionTimeout()
    fun onFaceInferenceTimeout()
    fun onUserClosedCamera()
    fun onSuccess(result: UnicoCheckCameraImplprepareCamera1, onDelivered: () -> Unit)
}
