/*
 * Converts a bitmap into a [1][height][width][3] byte tensor of RGB values, dropping alpha.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color

object TensorConverter {

    @JvmStatic
    fun toTensor(bitmap: Bitmap): Array<Array<Array<ByteArray>>> {
        val w = bitmap.width
        val h = bitmap.height
        val result = Array(1) { Array(h) { Array(w) { ByteArray(3) } } }
        for (y in 0 until h) {
            for (x in 0 until w) {
                val pixel = bitmap.getPixel(x, y)
                // Channel values above 127 wrap to negative bytes but keep their bit pattern, so
                // the array holds unsigned 8-bit data.
                result[0][y][x][0] = Color.red(pixel).toByte()
                result[0][y][x][1] = Color.green(pixel).toByte()
                result[0][y][x][2] = Color.blue(pixel).toByte()
            }
        }
        return result
    }
}
