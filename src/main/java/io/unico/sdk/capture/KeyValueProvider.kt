package io.unico.sdk.capture

/** The key-value provider registered with the service locator (KeyValueProviderFactory). */
interface KeyValueProvider
