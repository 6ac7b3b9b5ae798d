package io.unico.sdk.capture

/** Observes the capture; CaptureModule registers it. */
interface CaptureObserver
