package io.unico.sdk.capture

/** The settings of the capture's actions that a session URL carries (its actionSettings()), handed to the [ActionHandler]. */
interface ActionSettings
