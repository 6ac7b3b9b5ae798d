package io.unico.sdk.capture

/** The key CaptureSessionSetup registers ReceiveContentFactory's [ReceiveContentListener] under: the type itself. */
typealias ReceiveContentKey = ReceiveContentListener
