package io.unico.sdk.capture

/** A bounds entry BoundsRepository keeps (as JSON, in a list), found again by its key. */
class SavedBounds(val key: String) {

    companion object {
        /** The key of the entry args[0]; the selectors do not count. */
        @JvmStatic
        fun readKey(args: Array<Any?>, selector: Int, offset: Int, salt: Int): Any? = (args[0] as SavedBounds).key
    }
}
