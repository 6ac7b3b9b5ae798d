package io.unico.sdk.capture

/** The [CaptureComponent] looked up in the service locator under its own class. */
class CaptureComponentImpl : CaptureComponent
