package io.unico.sdk.capture

/** The camera session a host screen is referred to, and the listener that starts it and hears its events (CameraSessionBridge). */
interface SessionReferrer {

    /** Starts the session and hands its events to the callback it was started with. */
    interface Listener {
        suspend fun start(token: String, version: String, callback: EventHandler)

        fun onSessionFinished(response: SessionFinished)

        fun onVisibilityChanged(change: VisibilityChange)
    }

    /** The registered camera session the listener starts with a token, the host's package name and a version. */
    interface CameraSession {
        fun startSession(token: String, packageName: String, version: String)
    }
}
