package io.unico.sdk.capture

/** The [WindowSource] AutofillHintsInjector registers over the registered [CaptureEnvironment]. */
class EnvironmentWindowSource(environment: CaptureEnvironment) : WindowSource
