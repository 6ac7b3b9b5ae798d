package io.unico.sdk.capture

/** Whether a [CameraHandler] must force the weak capture when it opens the camera. */
interface WeakCaptureFlag
