package io.unico.sdk.capture

/** The key CaptureSessionSetup registers CameraSessionBuilder's [CameraSession] under: the type itself. */
typealias NestedAccessibilityKey = CameraSession
