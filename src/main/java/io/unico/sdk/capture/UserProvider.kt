package io.unico.sdk.capture

/** What WallpaperUserLambda gives over the registered [CaptureDependencies] (its DefaultUserProvider). */
interface UserProvider
