package io.unico.sdk.capture

/** The seventh section of a [CaptureResultRecord], put into the record's map as its own map. */
interface SeventhSection {
    fun checkBackPressedMap(): Map<String, Any?>
}
