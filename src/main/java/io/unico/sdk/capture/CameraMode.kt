package io.unico.sdk.capture

/** The camera's mode, as the camera module registers it for the camera's UI state. */
class CameraMode
