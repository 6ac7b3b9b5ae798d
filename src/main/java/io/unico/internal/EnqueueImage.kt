package io.unico.internal

import org.tensorflow.lite.support.image.TensorImage

// Hands the image over to the processor's channel, suspending until it is accepted.
internal suspend fun FrameProcessor.enqueueImage(image: TensorImage) {
  imageChannel.send(image)
}
