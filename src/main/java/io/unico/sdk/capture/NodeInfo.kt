package io.unico.sdk.capture

/** A screen's accessibility node info, one of the components ComponentLookup resolves and hands to DefaultFocusComponents. */
interface NodeInfo
