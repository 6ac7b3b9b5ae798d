package io.unico.sdk.capture

/** The insets an EncryptedRecord may carry. */
interface InsetsHolder
