package io.unico.sdk.capture

/** The capture's detach handler; CaptureModule registers one (built with no arguments). */
class DetachHandler
