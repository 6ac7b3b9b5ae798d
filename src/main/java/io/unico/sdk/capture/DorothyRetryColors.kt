package io.unico.sdk.capture

/** The colours the host gives DorothyActivity's screens; null keeps the SDK's colour. */
class DorothyRetryColors(
    private val backgroundColor: Int?,
    private val progressBarColor: Int?,
    private val textColor: Int?,
    private val buttonColor: Int?,
    private val textButtonColor: Int
) {
    fun backgroundColor(): Int? = backgroundColor

    fun progressBarColor(): Int? = progressBarColor

    fun textColor(): Int? = textColor

    fun buttonColor(): Int? = buttonColor

    companion object {
        // The try-again button's text colour of args[0].
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            (args[0] as DorothyRetryColors).textButtonColor
    }
}
