package io.unico.sdk.capture

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The document capture's session timeout, as DocumentXActivity starts and stops it through [Environment]. */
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
}
