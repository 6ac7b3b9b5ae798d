package io.unico.sdk.capture

/** The capture's key-event dispatcher; CaptureModule registers one (built with no arguments). */
class KeyEventDispatcher
