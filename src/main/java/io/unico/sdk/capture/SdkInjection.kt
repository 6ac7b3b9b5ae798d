package io.unico.sdk.capture

/** The loaders' name for a set of registrations: the same thing as [InjectionModule], run by [ServiceLocator.inject]. */
typealias SdkInjection = InjectionModule
