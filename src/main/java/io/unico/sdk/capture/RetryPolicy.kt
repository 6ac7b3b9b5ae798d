package io.unico.sdk.capture

/** How a capture is retried, which CaptureProviderFactory builds the capture provider with. */
interface RetryPolicy
