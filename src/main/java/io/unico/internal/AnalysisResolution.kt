package io.unico.internal

import android.util.Size

/** The size frame analysis asks the camera for: the preview size, upright (CameraX takes the target size in the display's orientation). */
internal object AnalysisResolution {
    fun from(previewSize: Size): Size =
        Size(minOf(previewSize.width, previewSize.height), maxOf(previewSize.width, previewSize.height))
}
