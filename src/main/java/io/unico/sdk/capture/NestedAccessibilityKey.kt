package io.unico.sdk.capture

/** The key CaptureSessionSetup registers CameraSessionBuilder's [CaptureService] under: the type itself. */
typealias NestedAccessibilityKey = CaptureService
