package io.unico.sdk.capture

/** What getReceiveContentMimeTypes answers from; CaptureErrorProviders registers DragListenerProvider for it. */
interface setOnDragListener {
    fun onSystemClosedCameraTimeoutSession(): Boolean
}
