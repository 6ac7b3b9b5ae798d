package io.unico.sdk.capture

/** Sets the overlay docking of the camera screen, built on its [PictureInPictureRequest] (SetOverlaysFactory). */
class OverlayDockingSetter(request: PictureInPictureRequest)
