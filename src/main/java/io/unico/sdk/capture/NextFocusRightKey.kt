package io.unico.sdk.capture

/** The key CaptureSessionSetup registers SessionProvider's [CaptureComponents.Session] under: the type itself. */
typealias NextFocusRightKey = CaptureComponents.Session
