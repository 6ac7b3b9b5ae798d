package io.unico.sdk.capture

/** A body the SDK sends to its server ([CaptureRequest] is one). */
interface RequestPayload
