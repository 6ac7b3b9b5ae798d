package io.unico.sdk.capture

import android.content.Context

/** The [CaptureEnvironment] CaptureEnvironmentInjector registers: the context and the registered [CaptureSettings]. */
class DefaultCaptureEnvironment(context: Context, settings: CaptureSettings) : CaptureEnvironment
