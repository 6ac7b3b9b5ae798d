package io.unico.sdk.capture

/** Handles an [Event] and answers with what it made of it. */
interface Handler {
    fun handle(input: Event): Any
}
