package io.unico.sdk.capture

/** Gives the client id CaptureProviderFactory builds the capture provider with. */
interface ClientIdProvider
