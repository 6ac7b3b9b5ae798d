package io.unico.sdk.capture

/** The keys the dispatchers (ListEventDispatcher, StringEventDispatcher, UriStringDispatcher) hand their values under. */
typealias EventKeys = CaptureEvent
