package io.unico.sdk.capture

/** The [CaptureComponent] registered in the service locator under its own class. */
class CaptureComponentImpl : CaptureComponent
