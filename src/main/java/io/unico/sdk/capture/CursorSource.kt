package io.unico.sdk.capture

/** Where a [CaptureCursor] reads from; registered in the service locator. */
interface CursorSource
