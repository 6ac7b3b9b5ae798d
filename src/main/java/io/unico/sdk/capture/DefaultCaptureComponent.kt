package io.unico.sdk.capture

/** The capture component built on the registered [CaptureDependency] (CaptureComponentFactory). */
class DefaultCaptureComponent(dependency: CaptureDependency) : CaptureComponent
