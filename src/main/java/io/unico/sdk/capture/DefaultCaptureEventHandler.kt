package io.unico.sdk.capture

/** The [CaptureEventHandler] that CaptureEventHandlerFactory builds for the service locator. */
class DefaultCaptureEventHandler : CaptureEventHandler
