package io.unico.sdk.capture

/** The capture's start time, resolved from the service locator for the capture provider (DefaultCaptureProviderFactory). */
interface StartTimeProvider
