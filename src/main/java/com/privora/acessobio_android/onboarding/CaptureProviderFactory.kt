/*
 * Singleton no-argument function that builds a new CaptureProvider on every invoke.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureProvider
import kotlin.jvm.internal.Lambda

internal object CaptureProviderFactory : Lambda<CaptureProvider>(0), Function0<CaptureProvider> {
    override operator fun invoke(): CaptureProvider {
        return CaptureProvider()
    }
}
