package io.unico.sdk.capture

/** The second section of a [CaptureResultRecord], put into the record's map as its own map. */
interface SecondSection {
    fun toMap(): Map<String, Any?>
}
