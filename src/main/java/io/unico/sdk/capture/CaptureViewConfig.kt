package io.unico.sdk.capture

/** The view settings AccessResolver is given. */
interface CaptureViewConfig
