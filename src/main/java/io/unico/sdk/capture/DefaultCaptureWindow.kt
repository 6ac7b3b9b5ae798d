package io.unico.sdk.capture

/** The window WindowFactory hands the capture session when nothing else is registered. */
internal class DefaultCaptureWindow : CaptureWindow
