package io.unico.sdk.capture

/** The [ServiceLocator] under the name WallpaperSupplier gives it. */
typealias WallpaperRegistry = ServiceLocator
