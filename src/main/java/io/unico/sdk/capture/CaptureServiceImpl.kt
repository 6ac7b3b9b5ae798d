package io.unico.sdk.capture

/** The [CaptureService] built from the registered [CaptureDependency] alone. */
class CaptureServiceImpl(dependency: CaptureDependency) : CaptureService(null, dependency, "", "")
