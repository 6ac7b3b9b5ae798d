package io.unico.sdk.capture

/** Gives the focus a [ContentCaptureSource] captures from. */
interface FocusProvider
