package io.unico.sdk.capture

/** Looked up in the service locator; FocusableFactory builds its checker on it. */
interface FocusableProvider
