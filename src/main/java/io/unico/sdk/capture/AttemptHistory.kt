package io.unico.sdk.capture

/** The attempts so far, which DefaultCaptureProviderFactory builds the capture provider with. */
interface AttemptHistory
