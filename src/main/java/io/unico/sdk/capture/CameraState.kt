package io.unico.sdk.capture

/** The camera state a [CameraSession] is bound to. */
interface CameraState
