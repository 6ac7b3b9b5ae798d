package io.unico.sdk.capture

/** An action on the [CaptureService] (ReflectiveActionFactory builds it; CaptureModule registers it as the [CaptureHandler]). */
class CaptureServiceAction(private val service: CaptureService) : CaptureHandler
