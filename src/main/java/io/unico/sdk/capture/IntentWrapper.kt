package io.unico.sdk.capture

/** The Intent a capture screen was started with, as the service locator hands it on. */
interface IntentWrapper
