package com.privora.acessobio_android

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.privora.acessobio_android.activities.SelfieXActivity
import com.privora.acessobio_android.document.DocumentXActivity
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraOpener
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraOpener
import com.privora.acessobio_android.onboarding.types.DocumentType
import com.privora.acessobio_android.services.dto.ErrorBio
import com.privora.acessobio_android.services.dto.ResultCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The way from an opener to the capture screens. This build hides the core that the openers call
 * and the names the screens decode (their tables are empty), so each path runs up to that point.
 */
@RunWith(RobolectricTestRunner::class)
class EntryScreensTest {
    private val owner = object : LifecycleOwner {
        override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
    }

    @Test
    fun openersHandTheCaptureToTheHiddenCore() {
        val selfie = object : iAcessoBioSelfie {
            override fun onSuccessSelfie(result: ResultCamera) {}
            override fun onErrorSelfie(errorBio: ErrorBio) {}
        }
        val document = object : iAcessoBioDocument {
            override fun onSuccessDocument(result: ResultCamera) {}
            override fun onErrorDocument(error: String) {}
        }
        assertThrows(ClassNotFoundException::class.java) { SelfieCameraOpener(owner).open(selfie) }
        assertThrows(ClassNotFoundException::class.java) { DocumentCameraOpener(owner).open(DocumentType.CNH, document) }
    }

    @Test
    fun aMissingCameraPermissionOpensThePermissionScreenWhichStopsAtItsHiddenPermissionName() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AskPermissionActivity.start(host)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AskPermissionActivity::class.java.name, started.component!!.className)
        val error = assertThrows(RuntimeException::class.java) { Robolectric.buildActivity(AskPermissionActivity::class.java, started).setup() }
        assertTrue(error.cause is ClassNotFoundException)
    }

    @Test
    fun selfieAndDocumentScreensStopAtTheirEmptyNameTable() {
        for (screen in listOf(SelfieXActivity::class.java, DocumentXActivity::class.java)) {
            val error = assertThrows(LinkageError::class.java) { Robolectric.buildActivity(screen).setup() }
            assertTrue(error.toString(), error is ExceptionInInitializerError || error is NoClassDefFoundError)
        }
    }
}
