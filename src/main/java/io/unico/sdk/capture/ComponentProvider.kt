package io.unico.sdk.capture

/** A set of component registrations (CaptureComponents, WallpaperLambda) that [ServiceLocator.inject] runs. */
typealias ComponentProvider = InjectionModule
