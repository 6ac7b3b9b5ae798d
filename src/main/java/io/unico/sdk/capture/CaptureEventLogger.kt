package io.unico.sdk.capture

/** Logs the capture's events; a [CaptureConfiguration] carries it. */
interface CaptureEventLogger
