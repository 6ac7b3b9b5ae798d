package io.unico.sdk.capture

/** Wraps the registered [CaptureHelper] (ReflectiveParamsFactory builds it; CaptureEntryModule (which nothing loads) registers it as the [CaptureConfigurator]). */
class CaptureHelperWrapper(helper: CaptureHelper) : CaptureConfigurator
