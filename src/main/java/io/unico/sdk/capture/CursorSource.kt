package io.unico.sdk.capture

/** Where a [CaptureCursor] reads from; looked up in the service locator. */
interface CursorSource
