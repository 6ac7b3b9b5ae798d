package io.unico.sdk.capture

/** The capture's insets, built from its [CaptureTransform] (InsetsFactory). */
interface CaptureInsets
