package io.unico.sdk.capture

/** A component the service locator provides (PressedProvider, ShowContextMenuLambda). */
interface ProvidedComponent
