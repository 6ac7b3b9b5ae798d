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

/** How the liveness screen's result intent becomes the capture's result: its media's payload, or failure 0 when it holds none. */
@RunWith(RobolectricTestRunner::class)
class IntentResultParserTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun mediaInTheIntentSucceedWithTheirPayloadAndNoMediaFails() {
        val shot = folder.newFile().apply { writeBytes(byteArrayOf(1, 2)) }.path
        val video = OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieOneShot, folder.newFile().path, shot, null)
        val intent = Intent().putExtra(OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT, arrayOf<Parcelable>(video))

        val payload = (IntentResultParser(intent).parseResult() as CaptureResult.Success).value as MediaPayload
        assertEquals(Base64.encodeToString(byteArrayOf(1, 2), Base64.NO_WRAP), payload.photo)
        assertEquals(0, (IntentResultParser(Intent()).parseResult() as CaptureResult.Failure).code)
        assertEquals(0, (IntentResultParser(null).parseResult() as CaptureResult.Failure).code)
    }
}
