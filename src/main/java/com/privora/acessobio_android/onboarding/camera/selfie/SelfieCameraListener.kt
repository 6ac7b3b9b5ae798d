/*
 * Receives the outcome of preparing a selfie camera: an opener to start capture, or an ErrorBio.
 */
package com.privora.acessobio_android.onboarding.camera.selfie

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener
import com.privora.acessobio_android.services.dto.ErrorBio

interface SelfieCameraListener {
    fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Selfie)

    fun onSelfieFailed(error: ErrorBio)
}
