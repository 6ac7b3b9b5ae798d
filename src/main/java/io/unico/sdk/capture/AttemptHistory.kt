package io.unico.sdk.capture

/** The attempts so far, which CaptureProviderFactory builds the capture provider with. */
interface AttemptHistory
