package io.unico.sdk.capture

/** Where a screen receives content, one of the components ComponentLookup resolves and hands to DefaultFocusComponents. */
interface ReceiveContent
