package io.unico.sdk.capture

/** A screen's view structure, one of the components ComponentLookup resolves and hands to DefaultFocusComponents. */
interface Structure
