package com.privora.acessobio_android

import com.privora.acessobio_android.services.dto.ErrorBio

/**
 * The host's callbacks for the SDK's errors and for a capture that ended without a result.
 */
interface AcessoBioListener {
    fun onErrorAcessoBio(errorBio: ErrorBio)

    fun onUserClosedCameraManually()

    fun onSystemClosedCameraTimeoutSession()

    fun onSystemChangedTypeCameraTimeoutFaceInference()
}
