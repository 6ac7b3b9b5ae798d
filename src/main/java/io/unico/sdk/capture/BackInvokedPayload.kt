package io.unico.sdk.capture

/** The back-invoked event a capture reports to its listeners (BackInvokedDispatcherNotifier). */
interface BackInvokedPayload
