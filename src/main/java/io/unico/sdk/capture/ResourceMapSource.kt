package io.unico.sdk.capture

/** Looked up in the service locator; a [ResourceMap] is built on it. */
interface ResourceMapSource
