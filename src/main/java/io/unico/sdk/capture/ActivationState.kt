package io.unico.sdk.capture

/** The state Controller.setActive is given. */
interface ActivationState
