package io.unico.sdk.capture

/** The modules' name for a set of registrations: the same thing as [InjectionModule], loaded by [ServiceLocator.loadModules]. */
typealias DependencyModule = InjectionModule
