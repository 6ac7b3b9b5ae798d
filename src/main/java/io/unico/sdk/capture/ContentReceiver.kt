package io.unico.sdk.capture

/** One of the parts ContentCaptureHolder is built on. */
interface ContentReceiver
