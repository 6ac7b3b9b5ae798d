package io.unico.sdk.capture

/** The capture's insets, taken from its [CaptureTransform] (InsetsFactory). */
class DefaultCaptureInsets(transform: CaptureTransform) : CaptureInsets
