package io.unico.sdk.capture

/** The [SessionMode] ModeFactory builds from the capture's settings and transform. */
class DefaultCaptureMode(
    private val settings: CaptureSettings,
    private val transform: CaptureTransform,
) : SessionMode
