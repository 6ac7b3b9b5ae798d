package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import androidx.camera.core.ImageProxy
import io.unico.liveness.sdk.customization.OzConfig
import org.tensorflow.lite.support.image.TensorImage

/**
 * Turns a camera frame into a tracker's input image: turned upright by the camera's [Options.rotation],
 * mirrored when [Options.mirror] (a front camera), scaled to the size asked.
 */
internal class FramePreprocessor(config: OzConfig, context: Context) {
    /** A camera sensor's turn against the device's natural orientation. */
    enum class Rotation(val degrees: Int) { ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270) }

    class Options(val rotation: Rotation, val mirror: Boolean)

    fun toTensorImage(frame: ImageProxy, size: Size, options: Options): TensorImage {
        val matrix = Matrix().apply {
            postRotate(options.rotation.degrees.toFloat())
            if (options.mirror) postScale(-1f, 1f)
        }
        val source = frame.toBitmap()
        val upright = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        return TensorImage.fromBitmap(Bitmap.createScaledBitmap(upright, size.width, size.height, true))
    }
}
