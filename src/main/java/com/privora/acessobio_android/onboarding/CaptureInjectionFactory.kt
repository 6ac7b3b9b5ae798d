/*
 * Singleton no-argument function; each invoke creates a fresh CaptureInjection, so no two callers
 * get the same instance.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureInjection
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object CaptureInjectionFactory : Lambda<CaptureInjection>(0), Function0<CaptureInjection> {
    override operator fun invoke(): CaptureInjection {
        return CaptureInjection()
    }
}
