package io.unico.sdk.capture

/** The capture's detach dispatcher; CaptureModule registers one (built with no arguments). */
class DetachDispatcher
