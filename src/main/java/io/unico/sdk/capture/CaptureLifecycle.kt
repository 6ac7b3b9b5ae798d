package io.unico.sdk.capture

/** The capture screens report their lifecycle here; it keeps the last event for whoever watches. */
object CaptureLifecycle {
    @JvmStatic
    var lastEvent: CaptureEvents? = null
        private set

    @JvmStatic
    fun onEvent(event: CaptureEvents) {
        lastEvent = event
    }
}

/** The lifecycle events of a capture screen. */
enum class CaptureEvents {
    activityDestroyed
}
