package io.unico.sdk.capture

/** How a capture is retried, which DefaultCaptureProviderFactory builds the capture provider with. */
interface RetryPolicy
