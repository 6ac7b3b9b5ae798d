package io.unico.sdk.capture

/** The listeners the event dispatchers (ListEventDispatcher, UriStringDispatcher, ...) hand their values to. */
typealias CameraEventBus = ListenerRegistry
