package io.unico.sdk.capture

/** Reads values through the registered helper; CaptureEntryModule (which nothing loads) registers it as the [CaptureObserver] (ValueReaderFactory builds it). */
class ValueReader internal constructor(
    private val helper: KeyedValueStore,
) : CaptureObserver {
    fun <T> read(key: String): T? = helper.onSystemClosedCameraTimeoutSession(key)
}
