package io.unico.sdk.capture

/**
 * What checkUriPermissions, checkCallingUriPermission and updateServiceGroup are built on;
 * StopLockTask13, StickyBroadcastLambda and WallpaperLambda2 resolve it. No file names its members.
 */
interface peekWallpaper
