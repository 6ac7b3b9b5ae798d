package com.privora.acessobio_android.onboarding.camera

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener

/**
 * Prepares a camera from the project settings (a data source, or the name of a config file in the
 * app's assets) and hands its opener to the listener.
 */
interface UnicoCheckCamera {
    fun prepareCamera(source: AcessoBioConfigDataSource, listener: CameraListener)

    fun prepareDocumentCamera(source: AcessoBioConfigDataSource, listener: DocumentCameraListener)

    fun prepareSelfieCamera(source: AcessoBioConfigDataSource, listener: SelfieCameraListener)

    fun prepareDocumentCamera(config: String, listener: DocumentCameraListener)

    fun prepareSelfieCamera(config: String, listener: SelfieCameraListener)
}
