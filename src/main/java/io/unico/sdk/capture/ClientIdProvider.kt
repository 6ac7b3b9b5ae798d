package io.unico.sdk.capture

/** Gives the client id DefaultCaptureProviderFactory builds the capture provider with. */
interface ClientIdProvider
