package io.unico.sdk.capture

/** Records an event of a type about a subject. */
interface EventTracker {
    fun track(type: String, subject: String)
}
