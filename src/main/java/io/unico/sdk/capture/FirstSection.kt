package io.unico.sdk.capture

/** The first section of a [CaptureResultRecord], put into the record's map as its own map. */
interface FirstSection {
    fun checkBackPressedMap(): Map<String, Any?>
}
