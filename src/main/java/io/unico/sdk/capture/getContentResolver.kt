package io.unico.sdk.capture

/** What the clearWallpaper use case takes; no file names its members. */
interface getContentResolver
