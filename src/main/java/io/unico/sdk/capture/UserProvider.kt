package io.unico.sdk.capture

/** What UserProviderFactory gives over the registered [CaptureDependencies] (its DefaultUserProvider). */
interface UserProvider
