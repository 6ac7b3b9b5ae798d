package io.unico.sdk.capture

object CaptureComponents {
    @JvmStatic
    fun componentProvider(): ComponentProvider = ComponentProvider {
        registerComponents()
    }

    @JvmStatic
    private fun registerComponents() {
        ServiceLocator.registerFactory(KeepScreenOn::class, KeepScreenOnFactory)
        ServiceLocator.registerFactory(DrawingCacheQuality::class, DrawingCacheQualityFactory)
        ServiceLocator.registerFactory(ScrollContainer::class, ScrollContainerFactory)
        ServiceLocator.registerFactory(Focus::class, FocusFactory)
        ServiceLocator.registerFactory(FocusComponents::class, ComponentLookup)
    }

    /** The capture's session, as SessionProvider builds it (a DefaultSession) for the Injector. */
    interface Session

    /** The capture's referrer for a context, as ReferrerProvider builds it (a ContextReferrer). */
    interface Referrer
}
