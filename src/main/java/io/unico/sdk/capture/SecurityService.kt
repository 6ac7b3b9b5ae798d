package io.unico.sdk.capture

/** The security service the integrity flow runs with, resolved from the service locator (IntegrityModule). */
interface SecurityService
