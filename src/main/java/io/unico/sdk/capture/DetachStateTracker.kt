package io.unico.sdk.capture

/** Tracks the capture's detach state; CaptureModule registers one (built with no arguments). */
class DetachStateTracker
