package io.unico.sdk.capture

/** Takes a string for the listeners (StringEventDispatcher); answers whether it was handled, null for no string. */
fun interface StringEventHandler {
    fun invoke(str: String?): Boolean?
}
