package io.unico.sdk.capture

/** An event the injection loader reports and the forwarders hand on: its kind and its value. */
class EventPayload(val type: InjectionEvent, val value: Any?)
