/*
 * Drives CaptureCountDownTimer on Robolectric's paused main looper and applies setFrameForDocument
 * and setInstructionText to fresh views for each document type. Time passes only when the test
 * idles the looper for set spans, so the callback count shows exactly when the timeout fires. Each
 * frame is identified by the resource its drawable was created from.
 */
package io.unico.sdk.capture

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.types.DocumentType as Document
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The document capture screen's rules: its session timeout (started and stopped through [CaptureTimer]), its frame and its text. */
@RunWith(RobolectricTestRunner::class)
class DocumentTypeTest {

    @Test
    fun timesOutOnceUnlessCancelled() {
        var timeouts = 0
        // The lambda is the timeout callback, and counting its calls shows whether and how often
        // it fires.
        val timer: CaptureTimer = CaptureCountDownTimer { timeouts++ }
        timer.start(3_000)
        // After 2,000 of the 3,000 ms no timeout has fired; the next 1,500 ms bring the total to
        // 3,500, past the deadline, so it fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000))
        assertEquals(0, timeouts)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        assertEquals(1, timeouts)

        // The same timer is started again after firing, then cancelled at once; 5,000 ms later the
        // count is still 1.
        timer.start(3_000)
        timer.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_000))
        assertEquals(1, timeouts)
    }

    // DocumentXActivity frames each document with its own drawable and text (NONE: no frame, the generic text); a host's text wins over the type's.
    @Test
    fun eachDocumentGetsItsFrameAndTextAndTheHostsTextWins() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val expected = mapOf(
            Document.CNH to (R.drawable.frame_cnh to R.string.str_centralize_cnh),
            Document.CNH_FRENTE to (R.drawable.frame_cnh_frente to R.string.str_centralize_cnh_frente),
            Document.CNH_VERSO to (R.drawable.frame_cnh_verso to R.string.str_centralize_cnh_verso),
            Document.RG_FRENTE to (R.drawable.frame_rg_frente to R.string.str_centralize_rg_frente),
            Document.RG_VERSO to (R.drawable.frame_rg_verso to R.string.str_centralize_rg_verso),
            Document.CPF to (R.drawable.frame_cpf to R.string.str_centralize_cpf),
            Document.NONE to (0 to R.string.str_generic_type),
        )
        for ((type, frameAndText) in expected) {
            val frame = ImageView(context)
            val returned = frame.setFrameForDocument(type.id)
            // A view with no drawable (the NONE case) reads as 0, which matches the 0 that
            // setFrameForDocument returns for it.
            val shown = frame.drawable?.let { shadowOf(it).createdFromResId } ?: 0
            // An empty host text leaves the type's own string in place.
            val text = TextView(context).apply { setInstructionText(type.id, "") }.text.toString()
            // The type's name labels any failure; one list compares the returned id, the shown
            // drawable and the text together.
            assertEquals("$type", listOf(frameAndText.first, frameAndText.first, context.getString(frameAndText.second)), listOf(returned, shown, text))
        }
        val text = TextView(context)
        // A non-empty host text replaces the type's string.
        text.setInstructionText(Document.NONE.id, "Show the card")
        assertEquals("Show the card", text.text.toString())
    }
}
