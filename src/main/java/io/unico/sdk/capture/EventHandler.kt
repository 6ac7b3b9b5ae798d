package io.unico.sdk.capture

/** Takes one event of a capture and answers with what it made of it (a forwarder: true once its listeners have it); null where there was no event. */
fun interface EventHandler {
    fun handle(event: Any?): Any?
}

/** The handler under the names its forwarders give it. */
typealias DetailsHandler = EventHandler
typealias FlagHandler = EventHandler
typealias PayloadHandler = EventHandler
typealias ItemHandler = EventHandler
typealias MainExecutorHandler = EventHandler
