package io.unico.sdk.capture

/** The [UserProvider] over the registered [CaptureDependencies] (WallpaperUserLambda builds it). */
class DefaultUserProvider(private val dependencies: CaptureDependencies) : UserProvider
