package io.unico.sdk.capture

/** A capture payload the SDK sends on ([CaptureResultPayload] is one). */
interface CapturePayload
