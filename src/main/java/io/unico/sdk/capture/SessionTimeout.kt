package io.unico.sdk.capture

/** A session's timeout as DefaultEventBuilder keeps it for the tracking event. */
class SessionTimeout(private val value: Long) {
    fun value(): Long = value
}
