package io.unico.sdk.capture

import android.content.Context

/** The module holding the host's context: loading it registers it, so the loader can resolve it. */
class ContextModule(val context: Context) : InjectionModule {
    override fun inject() = ServiceLocator.register(ContextModule::class) { this }
}
