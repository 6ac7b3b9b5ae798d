package io.unico.sdk.capture

/** The key CaptureSessionSetup registers SaveStateFactory's [SaveState] under: the type itself. */
typealias SaveStateKey = SaveState
