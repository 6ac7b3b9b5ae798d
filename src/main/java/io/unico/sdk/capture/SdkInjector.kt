package io.unico.sdk.capture

/** The service locator, under the name the SDK component lookup uses. */
typealias SdkInjector = ServiceLocator
