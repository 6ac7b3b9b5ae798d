package io.unico.sdk.capture

/** The wallpaper dependency registered in the [ServiceLocator]; WallpaperSupplier and ServiceFactoryLambda wrap it. */
interface Wallpaper
