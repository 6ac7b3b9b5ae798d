package io.unico.sdk.capture

/** The focus-related components of a capture screen, as ComponentLookup builds them for the ServiceLocator. */
interface FocusComponents
