package io.unico.sdk.capture

/** The [CaptureReceiver] built on the capture's dependencies. */
class DefaultCaptureReceiver(dependency: CaptureDependency) : CaptureReceiver
