package io.unico.sdk.capture

/** Registered with the service locator; a [FinishResult] is built on it. */
interface OrientationHolder
