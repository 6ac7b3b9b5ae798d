package io.unico.sdk.capture

/**
 * The capture's detach handler; CaptureModule registers one (built with no arguments),
 * DetachHandlerFactory builds one over the named gesture exclusion source.
 */
class DetachHandler(source: GestureExclusionSource? = null)
