/*
 * Supplies a fresh SdkComponent on every invoke, as a stateless no-argument function object.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.SdkComponent

import kotlin.jvm.internal.Lambda

internal object UnicoCheckLoaderLoadSdkInjections9 : Lambda<SdkComponent>(0), Function0<SdkComponent> {
    override operator fun invoke(): SdkComponent = SdkComponent()
}
