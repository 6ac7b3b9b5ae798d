package io.unico.sdk.capture

/** The [CaptureStructure] built on the capture's dependencies. */
class DefaultCaptureStructure(dependency: CaptureDependency) : CaptureStructure
