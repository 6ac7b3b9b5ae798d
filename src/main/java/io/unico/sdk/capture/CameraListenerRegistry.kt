package io.unico.sdk.capture

/** The listeners CameraEventDispatcher hands each camera event to. */
typealias CameraListenerRegistry = ListenerRegistry
