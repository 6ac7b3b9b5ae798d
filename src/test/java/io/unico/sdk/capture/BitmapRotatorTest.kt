/*
 * Checks BitmapRotator.rotate on a 40 x 30 bitmap: quarter turns give a new 30 x 40 bitmap drawn
 * through a rotation matrix read back from Robolectric's shadow, while 0 degrees returns the same
 * object.
 */
package io.unico.sdk.capture

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// BitmapUtils.imageToBitmap turns each camera frame with a new BitmapRotator, as here.
@RunWith(RobolectricTestRunner::class)
class BitmapRotatorTest {

    @Test
    fun quarterTurnsSwapTheSidesAndOtherAnglesKeepTheBitmap() {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // the turn each rotated bitmap was drawn with, as (cos, -sin)
        fun turn(degrees: Int) = FloatArray(9).also { shadowOf(BitmapRotator().rotate(degrees, bitmap)).createdFromMatrix.getValues(it) }
            .let { listOf(Math.round(it[0]), Math.round(it[1])) }

        val turned = BitmapRotator().rotate(90, bitmap)
        assertEquals(30, turned.width)
        assertEquals(40, turned.height)
        // A +90 degree matrix has cos 0 and -sin -1, so its first two entries read 0 and -1; 270
        // gives 0 and 1, and 180 gives -1 and 0.
        assertEquals(listOf(0, -1), turn(90))
        assertEquals(listOf(0, 1), turn(270))
        assertEquals(listOf(-1, 0), turn(180))
        assertSame(bitmap, BitmapRotator().rotate(0, bitmap))
    }

    @Test
    fun aRotatorTurnsEachBitmapByItsOwnAngleOnly() {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val rotator = BitmapRotator()
        rotator.rotate(90, bitmap)
        // Rotating the original again still gives 30 x 40, so no turn carries over from the first
        // call.
        val second = rotator.rotate(90, bitmap)
        assertEquals(30, second.width)
        assertEquals(40, second.height)
    }
}
