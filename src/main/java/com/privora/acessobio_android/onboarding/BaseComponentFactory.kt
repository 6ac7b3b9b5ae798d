/*
 * Usable as a no-argument function; each call returns a new DefaultComponent.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.BaseComponent
import io.unico.sdk.capture.DefaultComponent

internal object BaseComponentFactory : Function0<BaseComponent> {
    override fun invoke(): BaseComponent = DefaultComponent()
}
