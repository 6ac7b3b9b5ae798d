package io.unico.sdk.capture

/** The fourth section of a [CaptureResultRecord], put into the record's map as its own map. */
interface FourthSection {
    fun toMap(): Map<String, Any?>
}
