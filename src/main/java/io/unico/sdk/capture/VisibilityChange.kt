package io.unico.sdk.capture

/** A change of the camera session's visibility, handed on to the session's event handler (CameraSessionBridge). */
class VisibilityChange
