package io.unico.sdk.capture

/** A result [CaptureResolver.accept] may accept. */
interface ResultEntry
