package io.unico.sdk.capture

/** Takes the application info for the listeners ([ApplicationInfoDispatcher]). */
typealias ApplicationInfoHandler = EventHandler

/** The application info a capture hands its listeners under [CaptureEvent.APPLICATION_INFO]. */
interface ApplicationInfoPayload
