package io.unico.sdk.capture

/** The capture's environment; CaptureEnvironmentInjector registers it (a DefaultCaptureEnvironment on the context and settings). */
interface CaptureEnvironment
