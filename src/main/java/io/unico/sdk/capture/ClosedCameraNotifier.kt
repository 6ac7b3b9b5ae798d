/*
 * When given a non-null session id, sends a session-timeout event carrying that id to each
 * listener returned by listenerList.flush(), then returns true. A null id skips all of this and
 * returns null.
 */
package io.unico.sdk.capture

internal class ClosedCameraNotifier(private val listenerList: ListenerRegistry) : CameraClosedCallback {

    /**
     * The let block's last expression, true, is the result, so callers get true or null and never
     * false.
     */
    override fun notifySessionClosed(sessionId: String?) = sessionId?.let {
        listenerList.flush().forEach {
            it.onEvent(CallbackType.SESSION_TIMEOUT.value(), sessionId)
        }
        true
    }
}
