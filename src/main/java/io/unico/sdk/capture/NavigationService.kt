package io.unico.sdk.capture

/** Moves between the capture's screens for the integrity check, resolved from the service locator (IntegrityModule). */
interface NavigationService
