package com.privora.acessobio_android.res

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.test.core.app.ApplicationProvider
import com.airbnb.lottie.LottieCompositionFactory
import com.privora.acessobio_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import io.unico.liveness.sdk.R as LivenessR

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun handHeldLivenessIdsNameTheirResources() {
        val res = context.resources
        for ((id, name) in listOf(
            LivenessR.layout.activity_action to "activity_action", LivenessR.layout.activity_log to "activity_log",
            LivenessR.id.previewX to "previewX", LivenessR.id.viewLog to "viewLog",
            LivenessR.string.action_hint_no_face to "action_hint_no_face", LivenessR.color.text_color to "text_color",
            LivenessR.raw.isrgrootx1 to "isrgrootx1", LivenessR.style.Sdk_Text_Version to "Sdk_Text_Version",
        )) assertEquals(name, res.getResourceEntryName(id))
        assertTrue(res.openRawResource(LivenessR.raw.isrgrootx1).reader().readText().startsWith("-----BEGIN CERTIFICATE-----"))
        assertNotNull(LottieCompositionFactory.fromRawResSync(context, LivenessR.raw.zoom_in).value)
    }

    @Test
    fun screensInflateWithTheViewsTheCodeLooksUp() {
        val inflater = LayoutInflater.from(context)
        val document = inflater.inflate(R.layout.activity_document_x, null)
        assertTrue(document.findViewById<android.view.View>(R.id.previewView) is PreviewView)
        assertTrue(document.findViewById<android.view.View>(R.id.capture_button_secondary_container) is RelativeLayout)
        assertTrue(document.findViewById<android.view.View>(R.id.iv_mask) is ImageView)
        assertTrue(inflater.inflate(R.layout.activity_selfie_x, null).findViewById<android.view.View>(R.id.ivPreview) is ImageView)
        assertTrue(inflater.inflate(R.layout.activity_facetec, null).findViewById<android.view.View>(R.id.unico_progressBar_capture) is ProgressBar)
        val dorothy = inflater.inflate(R.layout.activity_dorothy, null)
        assertTrue(dorothy.findViewById<android.view.View>(R.id.dorothy_retry_try_again_button) is Button)
        val log = inflater.inflate(LivenessR.layout.activity_log, null)
        assertTrue(log.findViewById<android.view.View>(LivenessR.id.scrollView) is ScrollView)
        assertTrue(log.findViewById<android.view.View>(LivenessR.id.logText) is TextView)
    }
}
