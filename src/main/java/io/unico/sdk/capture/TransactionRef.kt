package io.unico.sdk.capture

/** A transaction [CaptureResolver.accept] may accept. */
interface TransactionRef
