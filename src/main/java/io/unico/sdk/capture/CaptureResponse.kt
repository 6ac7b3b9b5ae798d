package io.unico.sdk.capture

/** The response a capture listener awaits from its controller. */
interface CaptureResponse
