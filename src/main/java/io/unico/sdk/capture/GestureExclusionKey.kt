package io.unico.sdk.capture

/** The key CaptureSessionSetup registers EmptyExclusionRectsFactory's [CaptureExclusionRects] under: the type itself. */
typealias GestureExclusionKey = CaptureExclusionRects
