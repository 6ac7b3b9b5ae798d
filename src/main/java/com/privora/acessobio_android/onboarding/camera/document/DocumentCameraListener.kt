/*
 * Callback contract for document capture: receives a ready document camera opener, or an ErrorBio
 * when capture fails.
 */
package com.privora.acessobio_android.onboarding.camera.document

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener
import com.privora.acessobio_android.services.dto.ErrorBio

interface DocumentCameraListener {
    fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Document)

    fun onDocumentFailed(error: ErrorBio)
}
