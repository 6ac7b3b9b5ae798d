package io.unico.sdk.capture

/** What WallpaperLambda2 builds: an [updateServiceGroup]. No file names its members. */
interface setWallpaper
