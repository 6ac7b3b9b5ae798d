package io.unico.sdk.capture

/**
 * Where a DetachHandler takes the gesture exclusion from: the [GestureExclusionConfig] that CaptureModule
 * registers under its two hidden names and DetachHandlerFactory resolves under one of them.
 */
typealias GestureExclusionSource = GestureExclusionConfig
