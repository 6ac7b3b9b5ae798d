package io.unico.sdk.capture

/** Takes a back-invoked event for the listeners ([BackInvokedDispatcherNotifier]). */
typealias BackInvokedHandler = EventHandler

/** The back-invoked dispatcher a capture hands its listeners under [CaptureEvent.BACK_INVOKED]. */
interface BackInvokedPayload
