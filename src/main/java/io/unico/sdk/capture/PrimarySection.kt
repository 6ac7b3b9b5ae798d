package io.unico.sdk.capture

/** The first section of a [CaptureSectionPayload], put into the payload's map as its own map. */
interface PrimarySection {
    fun toMap(): Map<String, Any?>
}
