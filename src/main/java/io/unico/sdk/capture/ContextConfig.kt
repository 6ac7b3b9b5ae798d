package io.unico.sdk.capture

/** The context settings [CaptureBridge.configure] hands to its delegate. */
interface ContextConfig
