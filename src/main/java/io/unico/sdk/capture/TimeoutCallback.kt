package io.unico.sdk.capture

/** Told of the text a capture closed with; answers whether it was handed on, or null where there was none. */
fun interface TimeoutCallback {
    fun notifyTextClosed(text: CapturedText?): Boolean?
}
