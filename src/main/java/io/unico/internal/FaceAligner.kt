/*
 * Produces a 112×112 face crop by warping a bitmap so that three relative landmark points land on
 * fixed template positions. alignFace pads the source onto a square canvas the size of its longer
 * side and scales the template from 112 units to that canvas size. It then fits a three-point
 * transform with Matrix.setPolyToPoly, draws the square through it and shrinks the result to 112.
 * centerCrop is a separate cover-and-crop resize that alignFace does not use.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

/**
 * Aligns a face to a 112×112 template by mapping three landmarks onto fixed template points.
 */
object FaceAligner {

    @JvmStatic
    fun alignFace(
        bitmap: Bitmap,
        landmarks: Array<DoubleArray>
    ): Bitmap {
        val srcW = bitmap.width
        val srcH = bitmap.height
        // The working canvas is a square with the longer side, so the template can be scaled
        // uniformly; a 640×480 source gives a canvas of 640.
        val maxOfWH = maxOf(srcW, srcH)
        val canvasSize = maxOfWH

        val template = arrayOf(
            doubleArrayOf(38.2946, 51.6963),
            doubleArrayOf(73.5318, 51.5014),
            doubleArrayOf(56.0252, 71.7366)
        )
        // Scales the fresh template in place from 112 units to canvas units; for a canvas of 640
        // the first point's x becomes 38.2946 / 112 × 640 ≈ 218.83.
        scaleTemplate(template, canvasSize.toDouble(), 112.0)

        val square = copyToSquare(bitmap, canvasSize)
        val aligned = warpToTemplate(square, srcW, srcH, landmarks, template, canvasSize)

        val result = resize(aligned, 112)
        // Both intermediate bitmaps are recycled only after resize has produced the result from
        // them.
        square.recycle()
        aligned.recycle()
        return result
    }

    private fun copyToSquare(bitmap: Bitmap, size: Int): Bitmap {
        val square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // The source is drawn at the top-left, so on a non-square source the leftover strip stays
        // transparent.
        Canvas(square).drawBitmap(bitmap, 0f, 0f, null)
        return square
    }

    private fun warpToTemplate(
        square: Bitmap,
        width: Int,
        height: Int,
        landmarks: Array<DoubleArray>,
        template: Array<DoubleArray>,
        size: Int
    ): Bitmap {
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // Landmarks are relative coordinates, scaled by the source width and height.
        val src = floatArrayOf(
            landmarks[0][0].toFloat() * width, landmarks[0][1].toFloat() * height,
            landmarks[1][0].toFloat() * width, landmarks[1][1].toFloat() * height,
            landmarks[2][0].toFloat() * width, landmarks[2][1].toFloat() * height
        )
        val dst = floatArrayOf(
            template[0][0].toFloat(), template[0][1].toFloat(),
            template[1][0].toFloat(), template[1][1].toFloat(),
            template[2][0].toFloat(), template[2][1].toFloat()
        )

        val matrix = Matrix()
        // With three point pairs, setPolyToPoly fits an affine transform, so landmarks[i] must
        // correspond to template[i] for each index; a landmark of (0.5, 0.5) on a 640×480 source
        // maps from pixel (320, 240).
        matrix.setPolyToPoly(src, 0, dst, 0, 3)
        canvas.drawBitmap(square, matrix, null)
        return output
    }

    private fun resize(source: Bitmap, size: Int): Bitmap =
        Bitmap.createScaledBitmap(source, size, size, false)

    /** Scales source to cover [targetWidth]×[targetHeight], centred, and crops the overflow. */
    @JvmStatic
    fun centerCrop(source: Bitmap, targetHeight: Int, targetWidth: Int): Bitmap {
        val srcW = source.width
        val srcH = source.height
        // Taking the larger ratio makes the scaled image cover both target sides; for a 100×50
        // source and a 60×60 target, scale is 1.2, giving a 120×60 rect at dx −30, so 30 px are
        // cut from each side.
        val scale = maxOf(targetWidth / srcW.toFloat(), targetHeight / srcH.toFloat())
        val newW = srcW * scale
        val newH = srcH * scale
        val dx = (targetWidth - newW) / 2f
        val dy = (targetHeight - newH) / 2f
        val dst = RectF(dx, dy, dx + newW, dy + newH)
        // Parameters come as height then width; source.config!! throws when the bitmap reports no
        // config.
        val output = Bitmap.createBitmap(targetWidth, targetHeight, source.config!!)
        val canvas = Canvas(output)
        canvas.drawBitmap(source, null, dst, null)
        return output
    }

    private fun scaleTemplate(template: Array<DoubleArray>, scaledSize: Double, size: Double) {
        for (i in 0..2) {
            for (j in 0..1) {
                template[i][j] = template[i][j] / size * scaledSize
            }
        }
    }
}
