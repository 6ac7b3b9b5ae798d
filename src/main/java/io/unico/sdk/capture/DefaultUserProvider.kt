package io.unico.sdk.capture

/** The [UserProvider] over the capture's [CaptureDependencies] (UserProviderFactory). */
internal class DefaultUserProvider(dependencies: CaptureDependencies) : UserProvider
