package io.unico.sdk.capture

/** The capture's bitmap source; CaptureModule registers one (built with no arguments). */
class BitmapSource
