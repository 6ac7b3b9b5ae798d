package io.unico.sdk.capture

import android.content.Context

internal object CaptureModule {
    @JvmStatic
    fun createRegistration(context: Context): ContainerModule {
        return ContainerModule {
            registerSessionFactories(context)
        }
    }

    private fun registerSessionFactories(context: Context) {
        DependencyContainer.register(
            CaptureDescription::class,
            DescriptionFactory
        )
        DependencyContainer.register(
            StartedSession::class,
            StartedSessionFactory(context)
        )
        DependencyContainer.register(
            CaptureSession::class,
            SessionFactory(context)
        )
    }
}
