package io.unico.sdk.capture

/** The first of the two modes a [CaptureModeConfig] holds (compared by identity); nothing shows its values. */
interface PrimaryMode
