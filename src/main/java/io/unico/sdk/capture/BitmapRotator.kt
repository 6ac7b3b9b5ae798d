/*
 * Rotates a bitmap by a right angle, reusing one Matrix whose rotation setRotate replaces on every
 * call.
 */
package io.unico.sdk.capture

import android.graphics.Bitmap
import android.graphics.Matrix

class BitmapRotator private constructor(private val matrix: Matrix) {

    /**
     * If createBitmap throws, the unrotated input is returned instead of failing.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {

        try{
            val width = bitmap.width
            val height = bitmap.height
            matrix.setRotate(degrees.toFloat())
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        }catch (e: Exception){
            return bitmap
        }

    }

    fun rotate(degrees: Int, bitmap: Bitmap): Bitmap {
        var bitmap = bitmap
        // Only 90, 180 and 270 rotate; any other value, such as 0 or 360, returns the input bitmap
        // itself.
        when (degrees) {
            90 -> bitmap = rotateBitmap(bitmap, 90)
            180 -> bitmap = rotateBitmap(bitmap, 180)
            // Rotating by -90 gives the same result as 270.
            270 -> bitmap = rotateBitmap(bitmap, -90)
        }

        return bitmap
    }

    constructor() : this(Matrix())
    companion object {

    }
}
