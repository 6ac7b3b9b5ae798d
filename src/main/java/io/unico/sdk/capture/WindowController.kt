package io.unico.sdk.capture

/** The controller of the capture window over its [WindowSource] (CaptureEnvironmentInjector registers it). */
class WindowController(private val source: WindowSource)
