package io.unico.sdk.capture

/** The [CaptureScreen] built on its [CaptureScreenDependency]. */
class DefaultCaptureScreen(private val dependency: CaptureScreenDependency) : CaptureScreen
