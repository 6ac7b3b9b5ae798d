package io.unico.sdk.capture

/** The [ServiceHandle] over the registered [Wallpaper] (ServiceFactoryLambda). */
class WallpaperServiceHandle(private val wallpaper: Wallpaper) : ServiceHandle
