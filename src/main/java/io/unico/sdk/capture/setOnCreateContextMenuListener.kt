package io.unico.sdk.capture

/** What [removeOnLayoutChangeListener] is built on; DecodingProvider resolves it. No file names its members. */
interface setOnCreateContextMenuListener
