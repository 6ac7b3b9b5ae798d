package io.unico.sdk.capture

/** The [UserProvider] over the capture's [CaptureDependencies] (WallpaperUserLambda). */
internal class DefaultUserProvider(dependencies: CaptureDependencies) : UserProvider
