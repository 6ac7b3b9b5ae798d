package io.unico.sdk.capture

/** What [CaptureResolver.handles] may handle. */
interface HandlerContext
