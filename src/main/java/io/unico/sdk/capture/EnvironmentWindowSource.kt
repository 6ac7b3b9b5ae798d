package io.unico.sdk.capture

/** The [WindowSource] AutofillHintsInjector registers over the registered [CaptureEnvironment]. */
class EnvironmentWindowSource(private val environment: CaptureEnvironment) : WindowSource
