package io.unico.sdk.capture

/** The capture's source of touchables; CaptureModule registers one (built with no arguments). */
class TouchableSource
