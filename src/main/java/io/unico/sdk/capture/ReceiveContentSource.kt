package io.unico.sdk.capture

/** Registered with the service locator; ReceiveContentFactory builds its listener on it. */
interface ReceiveContentSource
