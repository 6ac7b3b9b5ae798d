/*
 * Singleton no-argument function; every invoke creates a separate FlaggedCaptureInjection, and
 * nothing is kept between calls.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.FlaggedCaptureInjection
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object FlaggedCaptureInjectionFactory : Lambda<FlaggedCaptureInjection>(0), Function0<FlaggedCaptureInjection> {
    override operator fun invoke(): FlaggedCaptureInjection {
        return FlaggedCaptureInjection()
    }
}
