package io.unico.sdk.capture

/** The capture's transform, looked up in the service locator for its insets and mode. */
interface CaptureTransform
