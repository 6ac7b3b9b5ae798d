package io.unico.sdk.capture

/** Gives the client id ProviderFactory5 builds the capture provider with. */
interface ClientIdProvider
