package io.unico.sdk.capture

/** The camera service [CameraOpener] registers, built from its configuration. */
class CameraService(val config: CameraConfig)
