package io.unico.sdk.capture

/**
 * The empty gesture-exclusion rects EmptyExclusionRectsFactory builds (CaptureSessionSetup registers them
 * under GestureExclusionKey); another type than the [CaptureOptions] record, which takes four values.
 */
class CaptureExclusionRects
