package io.unico.sdk.capture

/** How [CaptureResolver.resolveValue] resolves a value. */
interface ValueOption
