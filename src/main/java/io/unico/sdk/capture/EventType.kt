package io.unico.sdk.capture

/** The forwarders' and notifiers' name of the events they hand to the listeners. */
typealias EventType = CaptureEvent
