package io.unico.sdk.capture

/** The capture's accessibility-action handler; CaptureModule registers one (built with no arguments). */
class AccessibilityActionHandler
