/*
 * Hands out whatever SharedComponent.Factory.getInstance returns, on every call.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.SharedComponent

internal object SharedComponentFactory : Function0<SharedComponent> {
    override fun invoke(): SharedComponent = SharedComponent.Factory.getInstance()
}
