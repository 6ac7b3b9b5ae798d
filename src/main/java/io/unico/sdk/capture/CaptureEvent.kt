package io.unico.sdk.capture

/** The events a capture reports to its listeners, each under its [key]. */
enum class CaptureEvent {
    APPLICATION_INFO,
    ATTRIBUTION_TAGS,
    BACK_INVOKED,
    CAMERA_EVENT,
    CLOSED,
    MAIN_EXECUTOR,
    MESSAGE,
    TIMEOUT,
    TURN_SCREEN_ON,
    UNAVAILABLE;

    fun key(): String = name
}
