package io.unico.sdk.capture

/** The SDK's service locator under the name the loader's dependency suppliers give it. */
typealias DependencyLocator = ServiceLocator
