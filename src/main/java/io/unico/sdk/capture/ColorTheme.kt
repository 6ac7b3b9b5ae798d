package io.unico.sdk.capture

/** The colour theme [CaptureBridge.setColorTheme] hands to its delegate. */
interface ColorTheme
