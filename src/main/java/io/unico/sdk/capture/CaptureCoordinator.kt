package io.unico.sdk.capture

/**
 * Coordinates a capture between its processor and its listener; CaptureModule registers it
 * (CaptureCoordinatorFactory builds it) and the capture's facade holds it.
 */
class CaptureCoordinator(
    processor: CaptureProcessor,
    listener: CaptureListener
)
