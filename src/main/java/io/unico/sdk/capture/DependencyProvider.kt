package io.unico.sdk.capture

/** The SDK's service locator under the name the injection suppliers give it. */
typealias DependencyProvider = ServiceLocator
