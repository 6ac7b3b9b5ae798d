package io.unico.sdk.capture

/** The selfie screen's colours from the host's theme; 0 keeps the screen's own colour. */
class SelfieCameraConfig(
    val maskColor: Int = 0,
    val statusBackgroundColor: Int = 0,
    val statusTextColor: Int = 0,
    val defaultBorderColor: Int = 0,
    val successBorderColor: Int = 0,
    val errorBorderColor: Int = 0,
    val buttonBackgroundColor: Int = 0,
    val buttonIconColor: Int = 0
) {
    companion object {
        /**
         * Runs the getter chosen by selector + offset (0: the status message's background,
         * 1: the mask colour); salt does not count.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, salt: Int): Any =
            when (selector + offset) {
                0 -> (args[0] as SelfieCameraConfig).statusBackgroundColor
                1 -> (args[0] as SelfieCameraConfig).maskColor
                else -> throw IllegalArgumentException("no getter ${selector + offset}")
            }
    }
}
