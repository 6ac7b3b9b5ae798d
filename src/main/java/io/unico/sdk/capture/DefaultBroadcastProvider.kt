package io.unico.sdk.capture

/** The [BroadcastProvider] over the capture's [CaptureDependencies] (WallpaperBroadcastLambda). */
internal class DefaultBroadcastProvider(dependencies: CaptureDependencies) : BroadcastProvider
