package io.unico.sdk.capture

/** The capture's part of the SDK's injections, over the capture's dependencies once they are registered. */
class CaptureInjection(val dependency: CaptureDependency? = null)
