package io.unico.sdk.capture

/** An action on the [CaptureService] (ReflectiveActionFactory builds it; CaptureEntryModule (which nothing loads) registers it as the [CaptureHandler]). */
class CaptureServiceAction(service: CaptureService) : CaptureHandler
