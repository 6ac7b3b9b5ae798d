package io.unico.sdk.capture

/** Observes the capture; CaptureEntryModule (which nothing loads) registers it. */
interface CaptureObserver
