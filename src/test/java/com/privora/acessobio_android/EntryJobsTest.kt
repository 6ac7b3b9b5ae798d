package com.privora.acessobio_android

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.privora.acessobio_android.onboarding.camera.CameraListener
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraOpener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraOpener
import com.privora.acessobio_android.services.dto.ErrorBio
import com.privora.acessobio_android.services.dto.ResultCamera
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The camera the SDK builds hands the host an opener when its session is ready and the error
 * when it is not, on the main thread; document errors reach the document callback.
 */
@RunWith(RobolectricTestRunner::class)
class EntryJobsTest {
    private val core = object : LifecycleOwner {
        override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
    }
    private val camera = UnicoCheckCameraImpl(core)
    private val error = ErrorBio(73001, "camera not ready")
    private val got = mutableListOf<Any>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun selfieCameraReadyOpensTheSelfieCamera() {
        camera.prepareSelfieCamera("unico-config.json", object : SelfieCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Selfie) { got += cameraOpener }
            override fun onSelfieFailed(error: ErrorBio) { got += error }
        })
        camera.iPrepareCamera!!.onSuccess()
        camera.iPrepareCamera!!.onError(error)
        idle()
        assertEquals(listOf(SelfieCameraOpener::class.java, ErrorBio::class.java), got.map { it.javaClass })
    }

    @Test
    fun documentCameraReadyOpensTheDocumentCameraAndErrorsReachTheDocumentCallback() {
        camera.prepareDocumentCamera("unico-config.json", object : DocumentCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Document) { got += cameraOpener }
            override fun onDocumentFailed(error: ErrorBio) { got += error }
        })
        camera.iPrepareCamera!!.onSuccess()
        camera.iPrepareCamera!!.onError(error)
        idle()
        ErrorDocumentNotifier.notifyError(object : iAcessoBioDocument {
            override fun onSuccessDocument(result: ResultCamera) { got += result }
            override fun onErrorDocument(error: String) { got += error }
        }, error)
        assertEquals(listOf<Any>(DocumentCameraOpener::class.java, ErrorBio::class.java, "camera not ready"),
            got.map { if (it is String) it else it.javaClass })
    }

    @Test
    fun cameraErrorReachesTheListenerAsItsDescription() {
        camera.prepareDocumentCamera("unico-config.json", object : DocumentCameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Document) { got += "stale" }
            override fun onDocumentFailed(error: ErrorBio) { got += "stale" }
        })
        camera.prepareCamera(sourceOf("unico"), object : CameraListener {
            override fun onCameraReady(cameraOpener: UnicoCheckCameraOpener.Camera) { got += "ready" }
            override fun onCameraFailed(message: String) { got += message }
        })
        camera.iPrepareCamera!!.onError(error)
        idle()
        assertEquals(listOf("camera not ready"), got)
    }

    private fun sourceOf(name: String) = object : com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource {
        override val projectNumber = name
        override val projectId = name
        override val mobileSdkAppId = name
        override val bundleIdentifier = name
        override val hostInfo = name
        override val hostKey = name
    }
}
