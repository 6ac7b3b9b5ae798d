package io.unico.liveness.sdk.customization

/** Side of the face frame a hint or gradient sits on. */
enum class Orientation { TOP, BOTTOM, LEFT, RIGHT }
