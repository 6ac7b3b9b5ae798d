package io.unico.sdk.capture

/** The second of the two modes a [CaptureModeConfig] holds (compared by identity); nothing shows its values. */
interface SecondaryMode
