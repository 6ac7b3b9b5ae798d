package io.unico.sdk.capture

/** What [onStartTemporaryDetach] is built on; CameraSessionProvider resolves it under a hidden name. No file names its members. */
interface getSystemGestureExclusionRects
