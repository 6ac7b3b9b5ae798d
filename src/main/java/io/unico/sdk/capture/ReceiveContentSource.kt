package io.unico.sdk.capture

/** Looked up in the service locator; ReceiveContentFactory builds its listener on it. */
interface ReceiveContentSource
