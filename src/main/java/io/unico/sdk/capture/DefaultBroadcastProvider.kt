package io.unico.sdk.capture

/** The [BroadcastProvider] over the capture's [CaptureDependencies] (WallpaperBroadcastLambda). */
internal class DefaultBroadcastProvider(private val dependencies: CaptureDependencies) : BroadcastProvider
