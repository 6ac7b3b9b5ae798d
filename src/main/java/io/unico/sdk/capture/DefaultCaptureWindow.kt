package io.unico.sdk.capture

/** The window WindowFactory hands the capture session. */
internal class DefaultCaptureWindow : CaptureWindow
