package io.unico.sdk.capture

/** The [WallpaperHandle] over the registered [Wallpaper] (WallpaperSupplier). */
class WallpaperAdapter(private val wallpaper: Wallpaper) : WallpaperHandle
