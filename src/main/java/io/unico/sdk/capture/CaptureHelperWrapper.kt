package io.unico.sdk.capture

/** Wraps the registered [CaptureHelper] (ReflectiveParamsFactory builds it). */
class CaptureHelperWrapper(private val helper: CaptureHelper)
