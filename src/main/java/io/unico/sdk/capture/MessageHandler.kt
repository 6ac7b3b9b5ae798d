package io.unico.sdk.capture

/** The event handler under the name the message dispatcher (StringDispatcher) gives it. */
typealias MessageHandler = EventHandler
