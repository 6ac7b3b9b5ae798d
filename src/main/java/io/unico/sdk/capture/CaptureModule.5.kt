package io.unico.sdk.capture

object CaptureModule {
    @JvmStatic
    private fun registerDefinitions() {
        ServiceLocator.registerSingleton(TransformService::class, TransformProvider)
        ServiceLocator.registerFactory(CaptureCoordinator::class, AnimationEndFactory)
        ServiceLocator.registerFactory(CaptureProcessor::class, ExclusionRectsFactory)
    }

    @JvmStatic
    fun create(): ModuleDefinition = ModuleDefinition {
        registerDefinitions()
    }
}
