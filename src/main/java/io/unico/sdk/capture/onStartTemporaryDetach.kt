package io.unico.sdk.capture

/** What CameraSessionProvider builds on the named [getSystemGestureExclusionRects]. No file names its members. */
class onStartTemporaryDetach(private val rects: getSystemGestureExclusionRects)
