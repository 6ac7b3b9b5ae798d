package io.unico.sdk.capture

/** The body of a capture request (CaptureRequest). */
interface RequestPayload
