package io.unico.sdk.capture

/** The capture's transform, registered in the service locator for its insets and mode. */
interface CaptureTransform
