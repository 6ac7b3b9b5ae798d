/*
 * Scores a bitmap with a TensorFlow Lite interpreter: process delegates to score, which fetches
 * the loaded model, fits the image to the model's input size and returns the first output value,
 * or 1 when model or bitmap is missing.
 */
package io.unico.internal

import android.graphics.Bitmap

import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit

import org.tensorflow.lite.Interpreter

class ImageScorer : ModelLoader<Bitmap?, Float>() {

    override fun assetName(): String {
        return ""
    }

    override fun process(param: Bitmap?): Float = score(param)

    private val tensorConverter: TensorConverter = TensorConverter

    private fun score(bitmap: Bitmap?): Float {
        // Blocks up to five seconds for the loaded model; a null result makes the score 1.
        val modelWrapper = pending.get(5, TimeUnit.SECONDS) as Interpreter?
        if (modelWrapper == null) {
            return 1f
        }

        val interpreter: Interpreter = modelWrapper
        val width = interpreter.getInputTensor(0).shape()[2]
        val height = interpreter.getInputTensor(0).shape()[1]

        val resized = bitmap ?: return 1f

        val output = FloatBuffer.allocate(4)

        // Images no larger than the input on both sides are stretched to fit; anything larger on
        // either side is center-cropped instead.
        val resizedBitmap =
            if (resized.height <= height && resized.width <= width) {
                Bitmap.createScaledBitmap(resized, width, height, false)
            } else {
                FaceAligner.centerCrop(resized, height, width)
            }

        interpreter.run(TensorConverter.toTensor(resizedBitmap), output)

        return output[0]
    }

}
