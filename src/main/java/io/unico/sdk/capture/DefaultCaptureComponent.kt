package io.unico.sdk.capture

/** The capture component the factories build on the capture's dependencies. */
class DefaultCaptureComponent(private val dependency: CaptureDependency) : CaptureComponent
