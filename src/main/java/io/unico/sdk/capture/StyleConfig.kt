package io.unico.sdk.capture

/** The style [CaptureBridge.applyStyle] hands to its delegate (and the canvas controller resolves). */
interface StyleConfig
