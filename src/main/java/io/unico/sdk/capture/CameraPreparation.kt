package io.unico.sdk.capture

/** A camera being prepared, handed to a [CameraSession] and a SelfieCameraOpener. */
interface CameraPreparation
