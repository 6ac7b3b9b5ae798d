package io.unico.sdk.capture

/** The camera's UI state, built from its [CameraMode]. */
sealed class CameraUiState {
    class Default(val mode: CameraMode) : CameraUiState()
}
