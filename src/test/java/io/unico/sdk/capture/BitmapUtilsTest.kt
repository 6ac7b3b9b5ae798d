/*
 * Checks BitmapUtils.bitmapToBase64 against JPEG bytes compressed here at the expected quality,
 * and that its second argument decides whether the bitmap is recycled.
 */
package io.unico.sdk.capture

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The captured image the host receives: a JPEG in base64, at quality 90 up to 3,000,000 bytes of bitmap and 70 above. */
@RunWith(RobolectricTestRunner::class)
class BitmapUtilsTest {
    private fun bitmap(height: Int) = Bitmap.createBitmap(1000, height, Bitmap.Config.ARGB_8888).apply {
        // Every third column of every seventh row gets a varied colour, so the JPEG differs
        // between qualities 90 and 70.
        for (y in 0 until height step 7) for (x in 0 until 1000 step 3) setPixel(x, y, Color.rgb(x % 256, y % 256, (x + y) % 256))
    }

    private fun jpeg(bitmap: Bitmap, quality: Int) = ByteArrayOutputStream().also {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
    }.toByteArray().let { Base64.encodeToString(it, Base64.NO_WRAP) }

    @Test
    fun qualityDropsPastTheSizeLimitAndTheBitmapIsRecycledOnRequest() {
        val atLimit = bitmap(750) // 1000 x 750 x 4 = 3,000,000 bytes
        assertEquals(jpeg(atLimit, 90), BitmapUtils.bitmapToBase64(atLimit, false))
        assertFalse(atLimit.isRecycled)
        // 751 rows make 1000 x 751 x 4 = 3,004,000 bytes, 4,000 past the limit.
        val over = bitmap(751)
        val expected = jpeg(over, 70)
        // Without this, the next assertion could not tell quality 70 from 90.
        assertTrue(expected != jpeg(over, 90))
        assertEquals(expected, BitmapUtils.bitmapToBase64(over, true))
        assertTrue(over.isRecycled)
    }
}
