package io.unico.sdk.capture

/** The [CaptureModuleService] built on the capture's dependencies. */
class DefaultCaptureModule(private val dependency: CaptureDependency) : CaptureModuleService
