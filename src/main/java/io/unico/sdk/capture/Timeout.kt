package io.unico.sdk.capture

/** A timer that runs its callback once the given time has passed, unless cancelled first. */
interface Timeout {
    fun start(millis: Long)

    fun cancel()
}
