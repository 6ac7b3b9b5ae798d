package io.unico.sdk.capture

/** Registered with the service locator; FocusableFactory builds its checker on it. */
interface FocusableProvider
