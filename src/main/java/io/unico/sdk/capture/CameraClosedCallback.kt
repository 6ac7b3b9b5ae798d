package io.unico.sdk.capture

/** Told when a capture session is closed; answers whether the listeners were told, null where there was no session. */
interface CameraClosedCallback {
    fun notifySessionClosed(sessionId: String?): Boolean?
}
