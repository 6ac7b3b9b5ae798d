/*
 * Forwards each non-null camera event to every registered listener under the camera-event key and
 * returns true; a null event returns null and notifies no one.
 */
package io.unico.sdk.capture

class CameraEventDispatcher(private val registry: CameraListenerRegistry) : CameraEventSink<CameraEvent?, Boolean?> {
    override fun dispatch(event: CameraEvent?): Boolean? {
        if (event == null) return null
        for (listener in registry.listeners()) {
            listener.onEvent(CaptureEvent.CAMERA_EVENT.key(), event)
        }
        return true
    }
}
