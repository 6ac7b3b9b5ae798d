package io.unico.sdk.capture

/** The controller the integrity check runs on, resolved from the service locator (IntegrityModule). */
interface IntegrityController
