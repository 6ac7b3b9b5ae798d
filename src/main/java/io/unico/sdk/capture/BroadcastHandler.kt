package io.unico.sdk.capture

/** The handler LooperBroadcaster is: hands a broadcast event to the listeners. */
typealias BroadcastHandler = EventHandler
