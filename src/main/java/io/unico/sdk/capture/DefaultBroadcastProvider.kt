package io.unico.sdk.capture

/** The [BroadcastProvider] over the capture's [CaptureDependencies] (BroadcastProviderFactory). */
internal class DefaultBroadcastProvider(dependencies: CaptureDependencies) : BroadcastProvider
