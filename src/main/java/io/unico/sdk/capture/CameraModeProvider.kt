package io.unico.sdk.capture

/** Provides the [CameraMode] the camera module registers. */
object CameraModeProvider {
    fun provide(): CameraMode = CameraMode()
}
