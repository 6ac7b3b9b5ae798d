package io.unico.sdk.capture

/** Gives the base context RestrictedScope works in. */
interface ContextProvider
