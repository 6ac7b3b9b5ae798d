package io.unico.sdk.capture

/** The component gateway built on the registered [CaptureComponent] (ClearWallpaperProvider). */
class DefaultComponentGateway(component: CaptureComponent) : ComponentGateway
