package io.unico.sdk.capture

/** The tracker of session events ProgressProvider resolves for the session repository it builds. */
interface SessionTracker
