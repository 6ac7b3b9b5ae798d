package io.unico.sdk.capture

/** Keeps the current [CaptureItem]. */
interface CaptureItemHolder {
    fun get(): CaptureItem?
    fun set(item: CaptureItem)
    fun clear()
}
