package io.unico.sdk.capture

/** The [WindowSource] CaptureEnvironmentInjector registers over the registered [CaptureEnvironment]. */
class EnvironmentWindowSource(environment: CaptureEnvironment) : WindowSource
