package io.unico.sdk.capture

/** The application info a capture reports to its listeners (ApplicationInfoDispatcher). */
interface ApplicationInfoPayload
