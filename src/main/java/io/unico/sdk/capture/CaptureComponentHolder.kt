package io.unico.sdk.capture

/** Holds the [CaptureComponent] registered in the service locator. */
class CaptureComponentHolder(val component: CaptureComponent)
