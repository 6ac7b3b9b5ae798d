package io.unico.sdk.capture

/** The state a CaptureHolder holds. */
interface HeldState
