package io.unico.sdk.capture

/** The gateway ClearWallpaperProvider gives over the registered [CaptureComponent]. */
interface ComponentGateway
