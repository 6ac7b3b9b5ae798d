package io.unico.sdk.capture

import android.content.Context

object CaptureModule {

    @JvmStatic
    fun create(context: Context): ModuleInstaller {
        return ModuleInstaller {
            registerDependencies(context)
        }
    }

    private fun registerDependencies(context: Context) {
        Injector.dispatch(
            arrayOf<Any?>(CoreModule()),
            1161793511,
            -1161793511,
            System.currentTimeMillis().toInt()
        )
        Injector.factory(CaptureComponents.Referrer::class, ReferrerProvider(context))
        Injector.single(CaptureComponents.Session::class, SessionProvider)
        Injector.single(PendingTransition::class, TransitionProvider)
    }
}
