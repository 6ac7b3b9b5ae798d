/*
 * Supplies a freshly constructed SimpleComponent each time it is invoked.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.SimpleComponent

internal object SimpleComponentFactory : Function0<SimpleComponent> {
    override fun invoke(): SimpleComponent = SimpleComponent()
}
