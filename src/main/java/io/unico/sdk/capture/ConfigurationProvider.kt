package io.unico.sdk.capture

/** A [CaptureDelegate] that [CaptureBridge.register] takes. */
interface ConfigurationProvider : CaptureDelegate
