package io.unico.sdk.capture

/** Configures the capture; CaptureEntryModule (which nothing loads) registers it (ReflectiveParamsFactory). */
interface CaptureConfigurator
