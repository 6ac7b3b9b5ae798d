package io.unico.sdk.capture

/** The fifth section of a [CaptureResultRecord], put into the record's map as its own map. */
interface FifthSection {
    fun toMap(): Map<String, Any?>
}
