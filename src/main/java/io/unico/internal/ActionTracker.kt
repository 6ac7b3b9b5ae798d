package io.unico.internal

import android.content.Context
import android.util.Size
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import org.tensorflow.lite.support.image.TensorImage

/**
 * Follows one liveness action over the camera frames it is given ([process]) and reports what it
 * finds to [observe]. [frameSize] is the frame size its model takes, [frameScale] the face frame's
 * scale, [bestShotTime] the time (ms into the video) of the best frame.
 */
internal interface ActionTracker {
    val id: String
    val frameSize: Size?
    val frameScale: Float?
    val bestShotTime: Long

    fun process(image: TensorImage)

    fun reset()

    fun stop()

    suspend fun observe(onResult: (DetectionResult) -> Unit)

    companion object {
        /** The tracker of [action]. Its detection models are not in the tree, so it reports that on the first frame. */
        fun create(context: Context, config: OzConfig, action: OzAction): ActionTracker = ModellessTracker(action)
    }

    private class ModellessTracker(private val action: OzAction) : ActionTracker {
        override val id: String = UUID.randomUUID().toString()
        override val frameSize: Size? = null
        override val frameScale: Float? = null
        override val bestShotTime: Long = 0L

        private val results = Channel<DetectionResult>(Channel.UNLIMITED)
        @Volatile
        private var reported = false

        override fun process(image: TensorImage) {
            if (!reported) {
                reported = true
                results.trySend(DetectionResult.Error(IllegalStateException("No detection model for ${action.name}")))
            }
        }

        override fun reset() {
            reported = false
        }

        override fun stop() {
            results.close()
        }

        override suspend fun observe(onResult: (DetectionResult) -> Unit) {
            for (result in results) onResult(result)
        }
    }
}
