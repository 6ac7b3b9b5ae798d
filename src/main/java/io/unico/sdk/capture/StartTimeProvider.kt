package io.unico.sdk.capture

/** The capture's start time, resolved from the service locator for the capture provider (ProviderFactory5). */
interface StartTimeProvider
