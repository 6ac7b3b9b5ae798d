package com.privora.acessobio_android

import com.privora.acessobio_android.onboarding.camera.CameraErrorNotifier
import com.privora.acessobio_android.onboarding.camera.CameraListener
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener
import com.privora.acessobio_android.services.dto.ErrorBio
import com.privora.acessobio_android.services.dto.ResultCamera
import org.junit.Assert.assertEquals
import org.junit.Test

/** The errors of a capture reach the host's callbacks as their description. */
class EntryErrorsTest {
    private val error = ErrorBio(73001, "document not framed")

    @Test
    fun documentErrorReachesTheDocumentCallback() {
        val got = mutableListOf<String>()
        ErrorDocumentNotifier.notifyError(object : iAcessoBioDocument {
            override fun onSuccessDocument(result: ResultCamera) { got += "success" }
            override fun onErrorDocument(error: String) { got += error }
        }, error)
        assertEquals(listOf("document not framed"), got)
    }

    @Test
    fun cameraErrorReachesTheCameraListener() {
        val got = mutableListOf<String>()
        CameraErrorNotifier.notifyCameraFailed(object : CameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Camera) { got += "ready" }
            override fun onCameraFailed(message: String) { got += message }
        }, error)
        assertEquals(listOf("document not framed"), got)
    }
}
