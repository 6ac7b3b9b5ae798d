package io.unico.sdk.capture

/** Tells whether a name is valid for a session's data (CaptureServices.isValid). */
interface SessionValidator {
    fun isValid(name: String?, target: SessionData?): Boolean
}
