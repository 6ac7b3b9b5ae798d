/*
 * Receives a prepared camera's opener, or a failure as text.
 */
package com.privora.acessobio_android.onboarding.camera

interface CameraListener {
    fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Camera)

    fun onCameraFailed(message: String)
}
