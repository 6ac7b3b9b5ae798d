package io.unico.sdk.capture

/** Reads how a capture ended (IntentResultParser reads it from the liveness screen's result intent). */
interface ResultParser {
    fun parseResult(): CaptureResult
}
