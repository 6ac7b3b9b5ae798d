package io.unico.sdk.capture

object CaptureComponents {
    @JvmStatic
    fun componentProvider(): ComponentProvider = ComponentProvider {
        registerComponents()
    }

    @JvmStatic
    private fun registerComponents() {
        ComponentRegistry.registerFactory(KeepScreenOn::class, KeepScreenOnFactory)
        ComponentRegistry.registerFactory(DrawingCacheQuality::class, DrawingCacheQualityFactory)
        ComponentRegistry.registerFactory(ScrollContainer::class, ScrollContainerFactory)
        ComponentRegistry.registerFactory(Focus::class, FocusFactory)
        ComponentRegistry.registerFactory(FocusComponents::class, ComponentLookup)
    }
}
