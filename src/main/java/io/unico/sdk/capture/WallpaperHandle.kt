package io.unico.sdk.capture

/** What WallpaperSupplier hands out: the registered [Wallpaper], wrapped by [WallpaperAdapter]. */
interface WallpaperHandle
