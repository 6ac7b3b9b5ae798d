package io.unico.sdk.capture

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BitmapRotatorTest {

    @Test
    fun quarterTurnsSwapTheSidesAndOtherAnglesKeepTheBitmap() {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)

        val turned = BitmapRotator().rotate(90, bitmap)
        assertEquals(30, turned.width)
        assertEquals(40, turned.height)
        assertEquals(40, BitmapRotator().rotate(270, bitmap).height)
        assertSame(bitmap, BitmapRotator().rotate(45, bitmap))
    }
}
