package io.unico.sdk.capture

/** A screen's virtual view structure, one of the components ComponentLookup resolves and hands to DefaultFocusComponents. */
interface VirtualStructure
