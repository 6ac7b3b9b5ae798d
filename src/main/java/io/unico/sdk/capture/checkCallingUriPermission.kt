package io.unico.sdk.capture

/** The [removeStickyBroadcast] on a [peekWallpaper] (StickyBroadcastLambda builds it). */
class checkCallingUriPermission(private val wallpaper: peekWallpaper) : removeStickyBroadcast
