package io.unico.sdk.capture

import android.util.Base64
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The liveness result the host receives: each recorded video and the first one's best shot, base64-encoded. */
@RunWith(RobolectricTestRunner::class)
class MediaPayloadBuilderTest {

    @get:Rule val folder = TemporaryFolder()

    private fun file(bytes: ByteArray) = folder.newFile().apply { writeBytes(bytes) }.path

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    @Test
    fun encodesVideosAndTheFirstBestShotAndReportsOtherMedia() {
        val shot = byteArrayOf(1, 2, 3)
        val first = byteArrayOf(4, 5)
        val second = byteArrayOf(6)
        var errors = 0
        val medias = listOf(
            OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieOneShot, file(first), file(shot), null),
            OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieOneShot, file(second), file(byteArrayOf(9)), null),
            OzAbstractMedia.OzDocumentPhoto(OzMediaTag.Blank, file(byteArrayOf(7)), emptyList<String>()),
        )
        val payload = MediaPayloadBuilder(medias) { errors++ }.buildPayload()

        assertEquals(b64(shot), payload.photo)
        assertEquals(listOf(b64(first), b64(second)), payload.videos.values.map { it.values.single() })
        assertEquals(1, errors)
    }
}
