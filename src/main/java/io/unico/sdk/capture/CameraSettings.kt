package io.unico.sdk.capture

/** The camera settings a [SessionURL] carries (its cameraSettings()), handed to the [CameraController]'s configure. */
interface CameraSettings
