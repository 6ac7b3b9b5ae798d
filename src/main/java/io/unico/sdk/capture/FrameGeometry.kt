package io.unico.sdk.capture

/**
 * The selfie screen's preview size, its scale to the analysed frame and the edges of the area a
 * face must stand in.
 */
class FrameGeometry(
    val width: Float,
    val height: Float,
    val scale: Float,
    val left: Float,
    val right: Float,
    val bottom: Float,
    val top: Float
) {
    companion object {
        /** Runs the getter chosen by selector + offset (0: the preview height); salt does not count. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, salt: Int): Any =
            when (selector + offset) {
                0 -> (args[0] as FrameGeometry).height
                else -> throw IllegalArgumentException("no getter ${selector + offset}")
            }
    }
}
