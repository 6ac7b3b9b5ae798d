package io.unico.sdk.capture

/** A stored entry of BoundsRepository, kept as JSON under its key. */
class SavedBounds(private val key: String?) {
    companion object {
        // The key of args[0].
        @JvmStatic
        fun readKey(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? = (args[0] as SavedBounds).key
    }
}
