package io.unico.sdk.capture

/** The capture's dependencies built on its [CaptureService]. */
class DefaultCaptureDependency(service: CaptureService) : CaptureDependency
