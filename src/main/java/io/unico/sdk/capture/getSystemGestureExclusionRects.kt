package io.unico.sdk.capture

/**
 * What [onStartTemporaryDetach] is built on: the named [GestureExclusionConfig] (CaptureModule registers it
 * under two hidden names), which CameraSessionProvider resolves as DetachHandlerFactory does.
 */
typealias getSystemGestureExclusionRects = GestureExclusionConfig
