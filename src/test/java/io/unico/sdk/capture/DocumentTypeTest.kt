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

/** The document capture screen's rules: its session timeout (started and stopped through [Environment]), its frame and its text. */
@RunWith(RobolectricTestRunner::class)
class DocumentTypeTest {

    @Test
    fun timesOutOnceUnlessCancelled() {
        var timeouts = 0
        val timer: Environment = DocumentType { timeouts++ }
        timer.start(3_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000))
        assertEquals(0, timeouts)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        assertEquals(1, timeouts)

        timer.start(3_000)
        timer.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_000))
        assertEquals(1, timeouts)
    }

    // DocumentXActivity frames each document with its own drawable and text; a host's text wins over the type's.
    @Test
    fun eachDocumentGetsItsFrameAndTextAndTheHostsTextWins() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val frame = ImageView(context)
        assertEquals(R.drawable.frame_cnh_verso, frame.setFrameForDocument(Document.CNH_VERSO.id))
        assertEquals(R.drawable.frame_cnh_verso, shadowOf(frame.drawable).createdFromResId)
        assertEquals(0, ImageView(context).setFrameForDocument(Document.NONE.id))
        val text = TextView(context)
        text.setInstructionText(Document.CPF.id, "")
        assertEquals(context.getString(R.string.str_centralize_cpf), text.text.toString())
        text.setInstructionText(Document.NONE.id, "Show the card")
        assertEquals("Show the card", text.text.toString())
    }
}
