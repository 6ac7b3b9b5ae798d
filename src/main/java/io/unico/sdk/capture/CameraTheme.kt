package io.unico.sdk.capture

/** The document screen's colours from the host's theme; 0 keeps the layout's own colour. */
class CameraTheme(
    val frameColor: Int = 0,
    val backgroundBottomColor: Int = 0,
    val statusTextColor: Int = 0,
    val captureButtonColor: Int = 0,
    val captureIconColor: Int = 0
) {
    companion object {
        /** Runs the getter chosen by selector + offset (1: the frame colour); salt does not count. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, salt: Int): Any =
            when (selector + offset) {
                1 -> (args[0] as CameraTheme).frameColor
                else -> throw IllegalArgumentException("no getter ${selector + offset}")
            }
    }
}
