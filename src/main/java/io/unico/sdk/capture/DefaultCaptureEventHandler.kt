package io.unico.sdk.capture

/** The [CaptureEventHandler] that NavigateUpFactory builds for the service locator. */
class DefaultCaptureEventHandler : CaptureEventHandler
