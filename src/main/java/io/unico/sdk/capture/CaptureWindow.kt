package io.unico.sdk.capture

/** The capture session's window, as WindowFactory builds it for the session. */
interface CaptureWindow
