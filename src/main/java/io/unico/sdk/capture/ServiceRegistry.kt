package io.unico.sdk.capture

/** The service locator, under the name some registrations use. */
typealias ServiceRegistry = ServiceLocator
