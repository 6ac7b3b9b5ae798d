package io.unico.sdk.capture

/** Provides the capture to the camera sources; CaptureEntryModule (which nothing loads) registers it, entry builds it plainly. */
open class CaptureProvider
