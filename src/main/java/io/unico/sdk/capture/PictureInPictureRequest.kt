package io.unico.sdk.capture

/** The camera screen's picture-in-picture request, registered by CameraModuleInitializer. */
interface PictureInPictureRequest
