package io.unico.sdk.capture

/** The capture session's cursor over its [CursorSource]. */
class CaptureCursor(source: CursorSource)
