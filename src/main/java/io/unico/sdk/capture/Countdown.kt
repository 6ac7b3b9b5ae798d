package io.unico.sdk.capture

/** A timer started for some seconds, asked whether it still runs. */
interface Countdown {
    fun start(seconds: Long)
    fun isRunning(): Boolean
}
