package io.unico.sdk.capture

/** The state of a sound effect as a [SoundSource] gives it; its video URL is read through [dispatch]. */
class SoundState(
    private val pitch: String?,
    private val channel: String?,
    private val balance: String?,
    private val track: String?,
    private val tone: String?,
    private val videoUrl: String?
) {
    fun pitch(): String? = pitch

    fun channel(): String? = channel

    fun balance(): String? = balance

    fun track(): String? = track

    fun tone(): String? = tone

    companion object {
        // The video URL of args[0]; the selectors do not count.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? = (args[0] as SoundState).videoUrl
    }
}
