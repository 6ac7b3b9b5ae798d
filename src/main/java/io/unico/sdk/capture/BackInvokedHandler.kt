package io.unico.sdk.capture

/** The handler BackInvokedDispatcherNotifier is: hands a back-invoked event to the listeners. */
typealias BackInvokedHandler = EventHandler
