package io.unico.sdk.capture

/** The key CaptureSessionSetup registers ContextWrapperFactory's [ContextHolder] under: the type itself. */
typealias IsPressedKey = ContextHolder
