package io.unico.sdk.capture

/** An entry of a [CaptureResultRecord]'s list, put into the record's map as its own map. */
interface ListEntry {
    fun toMap(): Map<String, Any?>
}
