package io.unico.liveness.sdk.customization

import io.unico.liveness.sdk.widgets.FaceFrameView

/** Shape of the face frame; [radius] rounds the corners of the square one, [ratio] is its height to its width. */
sealed class GeometryType(val radius: Float = 0f, val ratio: Float = 1f) {
    object Oval : GeometryType(ratio = FaceFrameView.FRAME_DEFAULT_ASPECT_RATIO)

    object Circle : GeometryType()

    class Square(radius: Float) : GeometryType(radius)
}
