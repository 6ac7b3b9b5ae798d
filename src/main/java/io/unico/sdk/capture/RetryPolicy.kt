package io.unico.sdk.capture

/** How a capture is retried, which ProviderFactory5 builds the capture provider with. */
interface RetryPolicy
