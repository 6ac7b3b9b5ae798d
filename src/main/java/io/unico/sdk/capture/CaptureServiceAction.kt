package io.unico.sdk.capture

/** An action on the [CaptureService] (ReflectiveActionFactory builds it). */
class CaptureServiceAction(private val service: CaptureService)
