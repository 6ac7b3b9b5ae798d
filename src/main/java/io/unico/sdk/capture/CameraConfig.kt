package io.unico.sdk.capture

/** The camera service's configuration, as [CameraOpener] registers it. */
class CameraConfig(val value: String)
