package io.unico.sdk.capture

/** Gives SentryTagSetter the tag values of the moment. */
interface TagProvider {
    fun currentTags(): TagValues
}

interface TagValues {
    fun errorTag(): String?
    fun faceInferenceTag(): String?
    fun userClosedTag(): String?
    fun closedTag(): String?

    companion object {
        /** Runs the getter chosen by selector + offset (1: the closed tag); salt does not count. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, salt: Int): Any? =
            when (selector + offset) {
                1 -> (args[0] as TagValues).closedTag()
                else -> throw IllegalArgumentException("no getter ${selector + offset}")
            }
    }
}
