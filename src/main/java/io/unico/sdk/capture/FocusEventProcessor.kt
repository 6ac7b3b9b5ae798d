package io.unico.sdk.capture

/** Processes focus changes and keeps the result of the last one. */
interface FocusEventProcessor {
    fun process(event: FocusEvent?): Boolean
    fun currentResult(): Boolean?
}
