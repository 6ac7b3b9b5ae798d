package io.unico.sdk.capture

/** Whether the SDK was destroyed when a [CameraHandler] closes the camera. */
interface SdkDestroyedFlag
