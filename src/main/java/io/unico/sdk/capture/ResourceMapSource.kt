package io.unico.sdk.capture

/** Registered with the service locator; a [ResourceMap] is built on it. */
interface ResourceMapSource
