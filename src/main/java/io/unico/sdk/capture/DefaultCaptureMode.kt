package io.unico.sdk.capture

/** The [SessionMode] ModeFactory builds from the capture's settings and transform. */
class DefaultCaptureMode(
    settings: CaptureSettings,
    transform: CaptureTransform,
) : SessionMode
