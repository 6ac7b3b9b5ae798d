package io.unico.sdk.capture

/** Looked up in the service locator; a [FinishResult] is built on it. */
interface OrientationHolder
