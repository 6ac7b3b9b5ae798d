package io.unico.sdk.capture

import android.content.Context

/** The camera session's module: loading it registers the host's context, which the camera session is built over. */
class CameraSessionModule(private val context: Context) : InjectionModule {
    override fun inject() = ServiceLocator.register(Context::class, ContextSupplier(context))
}
