package io.unico.sdk.capture

/** Takes a uri path for the listeners (UriStringDispatcher); answers whether it was handled, null for no path. */
fun interface UriEventHandler {
    fun invoke(path: String?): Boolean?
}
