package io.unico.sdk.capture

/** The key CaptureSessionSetup registers DrawingCacheFactory's [DrawingCache] under: the type itself. */
typealias WillNotCacheKey = DrawingCache
