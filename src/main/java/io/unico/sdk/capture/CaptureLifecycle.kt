package io.unico.sdk.capture

/** The capture screens report their lifecycle here; nothing in the tree watches it. */
object CaptureLifecycle {
    @JvmStatic
    fun onEvent(event: CaptureEvents) = Unit
}

/** The lifecycle events of a capture screen. */
enum class CaptureEvents {
    activityDestroyed
}
