package io.unico.sdk.capture

/** The display context looked up in the service locator (DisplayContextLambda). */
interface DisplayContext
