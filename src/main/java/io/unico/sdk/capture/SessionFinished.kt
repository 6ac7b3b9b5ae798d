package io.unico.sdk.capture

/** The answer a camera session ends with, handed on to the session's event handler (CameraSessionBridge). */
class SessionFinished
