package io.unico.sdk.capture

/** Configures the capture; CaptureModule registers it (ReflectiveParamsFactory). */
interface CaptureConfigurator
