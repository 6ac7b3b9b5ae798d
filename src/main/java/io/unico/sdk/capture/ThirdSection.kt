package io.unico.sdk.capture

/** The third section of a [CaptureResultRecord], put into the record's map as its own map. */
interface ThirdSection {
    fun toMap(): Map<String, Any?>
}
