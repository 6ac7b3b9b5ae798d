package io.unico.sdk.capture

/** The display context registered with the service locator (DisplayContextLambda). */
interface DisplayContext
