package io.unico.sdk.capture

/** Wraps the registered [CaptureHelper] (ReflectiveParamsFactory builds it; CaptureModule registers it as the [CaptureConfigurator]). */
class CaptureHelperWrapper(private val helper: CaptureHelper) : CaptureConfigurator
