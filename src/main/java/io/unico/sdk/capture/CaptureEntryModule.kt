/*
 * Registers ten capture entries in ServiceLocator: nine through registerFactory and CaptureHelper
 * through registerSingleton, each keyed by its class. createModule only wraps registerEntries in
 * the lambda it hands to ModuleDefinition, so nothing is registered until that lambda runs, and it
 * registers again each time the lambda runs.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.CaptureProviderFactory as AssistDataProvider

/** Was the object CaptureModule.4.kt: the capture's entries (provider, resolver, helper, processor ...); nothing loads it. */
object CaptureEntryModule {
    private fun registerEntries() {
        ServiceLocator.registerFactory(
            CaptureProvider::class,
            AssistDataProvider
        )
        ServiceLocator.registerFactory(
            CaptureResolver::class,
            KeyboardShortcutsProvider
        )
        // CaptureHelper is the only entry registered as a singleton here.
        ServiceLocator.registerSingleton(
            CaptureHelper::class,
            HelperProvider
        )
        ServiceLocator.registerFactory(
            CaptureUseCase::class,
            CaptureServiceUseCaseFactory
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
        // ValueReaderFactory is the only source built with a constructor call, so each run of
        // registerEntries registers a new instance.
        ServiceLocator.registerFactory(
            CaptureObserver::class,
            ValueReaderFactory()
        )
        ServiceLocator.registerFactory(
            CaptureFacade::class,
            CaptureFacadeFactory
        )
    }

    @JvmStatic
    fun createModule(): ModuleDefinition = ModuleDefinition { registerEntries() }
}
