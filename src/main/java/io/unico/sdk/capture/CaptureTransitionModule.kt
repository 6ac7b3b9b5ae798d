package io.unico.sdk.capture

import android.content.Context

/** Was the object CaptureModule.7.kt: loads CoreModule, then registers the referrer, the session and the pending transition; nothing loads it. */
object CaptureTransitionModule {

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
        ServiceLocator.registerFactory(CaptureComponents.Referrer::class, ReferrerProvider(context))
        ServiceLocator.registerSingleton(CaptureComponents.Session::class, SessionProvider)
        ServiceLocator.registerSingleton(PendingTransition::class, TransitionProvider)
    }
}
