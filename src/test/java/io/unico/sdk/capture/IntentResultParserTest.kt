/*
 * Writes known bytes to temporary files, wraps them as two OzVideo media in an intent extra, and
 * checks IntentResultParser's output against the same bytes base64-encoded.
 */
package io.unico.sdk.capture

import android.content.Intent
import android.os.Parcelable
import android.util.Base64
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How the liveness screen's result intent becomes the capture's result: each video and the first one's best shot, base64-encoded, or failure 0 when it holds none. */
@RunWith(RobolectricTestRunner::class)
class IntentResultParserTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Each call makes a new file in the rule's folder, which is removed after the test, and
     * returns its path for a media entry to point at.
     */
    private fun file(bytes: ByteArray) = folder.newFile().apply { writeBytes(bytes) }.path

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    @Test
    fun mediaInTheIntentSucceedWithTheirPayloadAndNoMediaFails() {
        val shot = byteArrayOf(1, 2, 3)
        val first = byteArrayOf(4, 5)
        val second = byteArrayOf(6)
        // The second video carries its own best shot (byte 9), which must not appear: only the
        // first video's shot becomes the photo.
        val medias = arrayOf<Parcelable>(
            OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieOneShot, file(first), file(shot), null),
            OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieOneShot, file(second), file(byteArrayOf(9)), null),
        )
        val intent = Intent().putExtra(OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT, medias)

        val payload = (IntentResultParser(intent).parseResult() as CaptureResult.Success).value as MediaPayload
        assertEquals(b64(shot), payload.photo)
        // Both videos are kept in order, each as a single-entry map inside payload.videos.
        assertEquals(listOf(b64(first), b64(second)), payload.videos.values.map { it.values.single() })
        // An intent with no media extra gives a Failure with code 0 rather than throwing.
        assertEquals(0, (IntentResultParser(Intent()).parseResult() as CaptureResult.Failure).code)
    }
}
