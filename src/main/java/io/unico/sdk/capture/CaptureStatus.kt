package io.unico.sdk.capture

/** The state a capture is in, handed to the state listeners and kept by the session handler. */
class CaptureStatus
