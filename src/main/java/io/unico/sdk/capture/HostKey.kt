package io.unico.sdk.capture

/** The host key [CaptureBridge.enforceHostKey] hands to its delegate. */
interface HostKey
