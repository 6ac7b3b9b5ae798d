package io.unico.sdk.capture

/** The picture-in-picture request built on the camera's UI state (PictureInPictureRequestedFactory). */
class PictureInPictureRequestImpl(uiState: CameraUiState) : PictureInPictureRequest
