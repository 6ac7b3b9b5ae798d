package io.unico.sdk.capture

object CaptureModule {
    private fun registerEntries() {
        ServiceLocator.registerFactory(
            CaptureProvider::class,
            AssistDataProvider
        )
        ServiceLocator.registerFactory(
            CaptureResolver::class,
            KeyboardShortcutsProvider
        )
        ServiceLocator.registerSingleton(
            CaptureStore::class,
            HelperProvider
        )
        ServiceLocator.registerFactory(
            CaptureCoordinator::class,
            PipEventFactory
        )
        ServiceLocator.registerFactory(
            CaptureProcessor::class,
            ByteDecryptorFactory
        )
        ServiceLocator.registerFactory(
            CaptureHandler::class,
            ReflectiveActionFactory
        )
        ServiceLocator.registerFactory(
            CaptureRepository::class,
            KeyboardShortcutsFactory
        )
        ServiceLocator.registerFactory(
            CaptureConfigurator::class,
            ReflectiveParamsFactory
        )
        ServiceLocator.registerFactory(
            CaptureObserver::class,
            StringDecryptor
        )
        ServiceLocator.registerFactory(
            CaptureFacade::class,
            StringDecryptorLambda
        )
    }

    @JvmStatic
    fun createModule(): ModuleDefinition = ModuleDefinition { registerEntries() }
}
