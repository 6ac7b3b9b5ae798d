package io.unico.liveness.sdk.customization

/** Shape of the face frame; [radius] rounds the corners of the square one. */
sealed class GeometryType(val radius: Float = 0f) {
    object Oval : GeometryType()

    object Circle : GeometryType()

    class Square(radius: Float = 0f) : GeometryType(radius)
}
