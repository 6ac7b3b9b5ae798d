package io.unico.sdk.capture

/** The [ServiceLocator] under the name WallpaperUserLambda and WallpaperBroadcastLambda resolve CaptureDependencies by. */
typealias DependencyResolver = ServiceLocator
