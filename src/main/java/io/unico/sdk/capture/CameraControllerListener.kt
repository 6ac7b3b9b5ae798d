package io.unico.sdk.capture

/** Listens to a [CameraController]. */
interface CameraControllerListener
