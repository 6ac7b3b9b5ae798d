package io.unico.sdk.capture

/** Holds the [CaptureComponent] looked up in the service locator. */
class CaptureComponentHolder(val component: CaptureComponent)
