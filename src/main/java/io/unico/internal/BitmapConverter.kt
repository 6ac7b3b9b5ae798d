/*
 * Copies a Bitmap's pixels into a float array shaped [1][height][width][3] of red, green and blue
 * values.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color

object BitmapConverter {
    @JvmStatic
    fun toRgbArray(bitmap: Bitmap): Array<Array<Array<FloatArray>>> {
        val width = bitmap.width
        val height = bitmap.height
        // The outer size-one dimension holds the single image, and rows come before columns.
        val array = Array(1) { Array(height) { Array(width) { FloatArray(3) } } }
        for (y in 0 until height) {
            for (x in 0 until width) {
                val pixel = bitmap.getPixel(x, y)
                // Channels keep their raw 0 to 255 values, and alpha is dropped.
                array[0][y][x][0] = Color.red(pixel).toFloat()
                array[0][y][x][1] = Color.green(pixel).toFloat()
                array[0][y][x][2] = Color.blue(pixel).toFloat()
            }
        }
        return array
    }
}
