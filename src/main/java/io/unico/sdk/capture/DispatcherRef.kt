package io.unico.sdk.capture

/** The dispatcher an EncryptedRecord may carry. */
interface DispatcherRef
