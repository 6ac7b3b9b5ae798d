package io.unico.sdk.capture

/** The size settings [CaptureBridge.setSize] hands to its delegate. */
interface SizeConfig
