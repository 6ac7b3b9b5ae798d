package io.unico.sdk.capture

/** Processes a capture; [CaptureDependencies.getCaptureProcessor] resolves it from the service locator. */
interface CaptureProcessor
