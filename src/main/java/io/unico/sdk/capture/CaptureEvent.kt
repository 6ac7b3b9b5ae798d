package io.unico.sdk.capture

/**
 * The events a capture reports to its listeners, each under its [key]; the forwarders and notifiers
 * name them EventType (and EventKeys).
 */
enum class CaptureEvent {
    APPLICATION_INFO,
    ATTRIBUTION_TAGS,
    BACK_INVOKED,
    BROADCAST,
    CAMERA_EVENT,
    CLOSED,
    DETAILS,
    EVENT_LIST,
    FLAG,
    ITEM_EVENT,
    LIST_EVENT,
    MAIN_EXECUTOR,
    MESSAGE,
    PAYLOAD,
    STRING_VALUE,
    TIMEOUT,
    TURN_SCREEN_ON,
    UNAVAILABLE,
    URI_VALUE;

    fun key(): String = name
}
