package io.unico.sdk.capture

/** The capture component built on the registered [CaptureDependency] (CaptureComponentFactory). */
class DefaultCaptureComponent(private val dependency: CaptureDependency) : CaptureComponent
