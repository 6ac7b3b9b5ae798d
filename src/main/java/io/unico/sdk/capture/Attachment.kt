package io.unico.sdk.capture

/** A file attached to a tracking event (DefaultEventBuilder): its name, its content and its type. */
class Attachment(
    private val fileName: String,
    private val value: String,
    private val type: String,
) {
    fun fileName(): String = fileName

    fun value(): String = value

    fun type(): String = type
}
