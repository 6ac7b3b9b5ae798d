package io.unico.sdk.capture

/** The [bindService] use case on a [peekWallpaper] (StopLockTask13 builds it). */
class checkUriPermissions(private val wallpaper: peekWallpaper) : bindService
