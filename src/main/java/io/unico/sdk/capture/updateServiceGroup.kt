package io.unico.sdk.capture

/** The [setWallpaper] on a [peekWallpaper] (WallpaperLambda2 builds it). */
class updateServiceGroup(private val wallpaper: peekWallpaper) : setWallpaper
