package io.unico.internal

import kotlinx.coroutines.channels.Channel
import org.tensorflow.lite.support.image.TensorImage

/** What processes the camera frames of the liveness models: they reach it through [imageChannel] ([enqueueImage]). */
internal interface FrameProcessor {
    val imageChannel: Channel<TensorImage>
}
