package io.unico.sdk.capture

/** The event handler under the name the turn-screen-on dispatcher gives it. */
typealias TurnScreenOnHandler = EventHandler
