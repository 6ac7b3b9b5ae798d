package io.unico.sdk.capture

/** The overlay docking of the camera screen, built on its [PictureInPictureRequest] (OverlaysFactory). */
class OverlayDocking(request: PictureInPictureRequest)
