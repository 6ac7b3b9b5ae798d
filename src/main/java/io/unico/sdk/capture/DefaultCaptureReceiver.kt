package io.unico.sdk.capture

/** The [CaptureReceiver] built on the capture's dependencies. */
class DefaultCaptureReceiver(private val dependency: CaptureDependency) : CaptureReceiver
