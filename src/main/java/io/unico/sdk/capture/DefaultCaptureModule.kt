package io.unico.sdk.capture

/** The [CaptureModuleService] built on the capture's dependencies. */
class DefaultCaptureModule(dependency: CaptureDependency) : CaptureModuleService
