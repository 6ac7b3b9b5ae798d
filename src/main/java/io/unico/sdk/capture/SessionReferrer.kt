package io.unico.sdk.capture

/** The camera session as the host refers to it: the [CameraSession] that runs it and the [Listener] that starts it and hears how it goes. */
interface SessionReferrer {

    interface Listener {
        suspend fun start(token: String, version: String, callback: EventHandler)

        fun onSessionFinished(response: SessionFinished)

        fun onVisibilityChanged(change: VisibilityChange)
    }

    /** Runs the session; the ServiceLocator gives it (CameraSessionBridge resolves it). */
    interface CameraSession {
        fun startSession(token: String, packageName: String, version: String)
    }
}
