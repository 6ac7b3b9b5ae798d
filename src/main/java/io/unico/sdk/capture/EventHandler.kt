package io.unico.sdk.capture

/** Takes one event of a capture; answers whether it was handled, or null where the event was not its kind. */
fun interface EventHandler {
    fun handle(event: Any?): Any?
}

/** The handler under the names its forwarders give it. */
typealias DetailsHandler = EventHandler
typealias FlagHandler = EventHandler
typealias PayloadHandler = EventHandler
typealias ItemHandler = EventHandler
typealias MainExecutorHandler = EventHandler
