package io.unico.sdk.capture

/** The kinds of event the forwarders and notifiers hand to the listeners, each under its [key]. */
enum class EventType {
    DETAILS,
    FLAG,
    PAYLOAD,
    LIST_EVENT,
    ITEM_EVENT,
    EVENT_LIST,
    STRING_VALUE,
    URI_VALUE;

    fun key(): String = name
}
