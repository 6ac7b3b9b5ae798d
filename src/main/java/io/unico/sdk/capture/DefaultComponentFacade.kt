package io.unico.sdk.capture

/** The [ComponentFacade] PeekWallpaperProvider builds over the registered [CaptureComponent]. */
class DefaultComponentFacade(component: CaptureComponent) : ComponentFacade
