package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.BaseComponent
import io.unico.sdk.capture.DefaultComponent

internal object UnicoCheckLoaderLoadSdkInjections17 : Function0<BaseComponent> {
    override fun invoke(): BaseComponent = DefaultComponent()
}
