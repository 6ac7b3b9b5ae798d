package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import androidx.camera.core.ImageProxy
import io.unico.liveness.sdk.customization.OzConfig
import org.tensorflow.lite.support.image.TensorImage

/** Turns a camera frame into a tracker's input image: upright, mirrored when [Options.mirror], scaled to the size asked. */
internal class Icon(private val config: OzConfig, private val context: Context) {
    class Options(val mirror: Boolean)

    fun toTensorImage(frame: ImageProxy, size: Size, options: Options): TensorImage {
        val matrix = Matrix().apply {
            postRotate(frame.imageInfo.rotationDegrees.toFloat())
            if (options.mirror) postScale(-1f, 1f)
        }
        val source = frame.toBitmap()
        val upright = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        return TensorImage.fromBitmap(Bitmap.createScaledBitmap(upright, size.width, size.height, true))
    }
}
