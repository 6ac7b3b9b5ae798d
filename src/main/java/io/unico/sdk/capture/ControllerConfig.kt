package io.unico.sdk.capture

/** The configuration Controller.configure takes. */
interface ControllerConfig
