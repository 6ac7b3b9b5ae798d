package io.unico.sdk.capture

/** The options a [CameraSetup] checks. */
interface CameraSetupOptions
