package io.unico.sdk.capture

/** The handler ApplicationInfoDispatcher is: hands an application-info event to the listeners. */
typealias ApplicationInfoHandler = EventHandler
