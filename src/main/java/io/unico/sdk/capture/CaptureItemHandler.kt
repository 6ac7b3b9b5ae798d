package io.unico.sdk.capture

/** Takes the [CaptureItem]s a [CaptureItemForwarder] forwards. */
interface CaptureItemHandler {
    fun handle(item: CaptureItem)
}
