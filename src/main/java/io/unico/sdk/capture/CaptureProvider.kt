package io.unico.sdk.capture

/** Provides the capture to the camera sources; CaptureModule registers it, entry builds it plainly. */
open class CaptureProvider
