package io.unico.sdk.capture

/** A handler of the capture screen's events; the accessibility and autofill handlers extend it. */
interface CaptureHandler
