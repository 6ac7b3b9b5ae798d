package io.unico.sdk.capture

/** The extra data of a screen's accessibility node info, one of the components ComponentLookup resolves and hands to DefaultFocusComponents. */
interface NodeInfoExtra
