package io.unico.sdk.capture

/** The second section of a [CaptureSectionPayload], put into the payload's map as its own map. */
interface SecondarySection {
    fun toMap(): Map<String, Any?>
}
