package io.unico.sdk.capture

/** The mode a session is built with (ModeFactory builds it from the settings); not the [CaptureMode] enum that picks texts. */
interface SessionMode
