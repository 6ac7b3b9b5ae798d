package io.unico.sdk.capture

/** The attempts so far, which ProviderFactory5 builds the capture provider with. */
interface AttemptHistory
