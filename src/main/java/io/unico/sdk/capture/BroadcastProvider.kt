package io.unico.sdk.capture

/** Gives the capture's broadcasts; WallpaperBroadcastLambda builds a DefaultBroadcastProvider for it. */
interface BroadcastProvider
