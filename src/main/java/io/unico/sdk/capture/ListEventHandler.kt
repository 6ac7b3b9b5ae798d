package io.unico.sdk.capture

/** Takes a list of camera events for the listeners; answers whether it was handled, null for no list. */
fun interface ListEventHandler {
    fun invoke(list: List<CameraEvent>?): Boolean?
}
