package io.unico.sdk.capture

/** The sixth section of a [CaptureResultRecord], put into the record's map as its own map. */
interface SixthSection {
    fun toMap(): Map<String, Any?>
}
