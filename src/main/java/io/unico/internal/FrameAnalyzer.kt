package io.unico.internal

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/** Hands each analysed camera frame to [processor], then gives the frame back to the camera. */
internal class FrameAnalyzer(private val processor: (ImageProxy) -> Unit) : ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        try {
            processor(image)
        } finally {
            image.close()
        }
    }
}
