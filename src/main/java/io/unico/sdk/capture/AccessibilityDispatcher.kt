package io.unico.sdk.capture

/** The capture's accessibility dispatcher; CaptureModule registers one (built with no arguments). */
class AccessibilityDispatcher
