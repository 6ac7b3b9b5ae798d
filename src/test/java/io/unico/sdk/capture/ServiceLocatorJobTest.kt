/*
 * Works directly on ServiceLocator's global maps. A module is injected or a provider registered,
 * then resolve or resolveNamed hands back instances. The tests check object identity to tell
 * singletons from factories. Because the maps are shared static state, each test leaves them empty
 * for the next.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Dependency injection: what a module registers through the locator is what the SDK's clients then get. */
class ServiceLocatorJobTest {

    /**
     * Clears all six registration maps after each test; without this, a registration kept from an
     * earlier test would win over a later one, as the third test shows.
     */
    @After
    fun clear() = listOf(ServiceLocator.scopes, ServiceLocator.singletons, ServiceLocator.factories,
        ServiceLocator.namedScopes, ServiceLocator.namedSingletons, ServiceLocator.namedFactories).forEach { it.clear() }

    @Test
    fun aServiceAnInjectedModuleRegistersServesTheClient() {
        // The module's body runs its registrations when injected, so SearchClient, built
        // afterwards, finds the SearchService registered here.
        ServiceLocator.inject(SdkInjection {
            ServiceLocator.register(SearchService::class) {
                object : SearchService {
                    override suspend fun search() = SearchResult("registered")
                }
            }
        })
        assertEquals("registered", runBlocking { SearchClient().search() }.query)
    }

    // The modules themselves (the selfie screen's is UnicoCheckLoaderloadSdkInjections18); no module in the tree registers CursorSource or SelfieXInput.
    @Test
    fun modulesFactoriesBuildTheirTypesFromTheRegisteredDependencies() {
        ServiceLocator.inject(CameraModuleInitializer())
        ServiceLocator.inject(CaptureRegistrar())
        ServiceLocator.register(CursorSource::class) { object : CursorSource {} }
        val state = ServiceLocator.resolve(CameraUiState::class)
        // The state's mode is the same instance that resolve gives for CameraMode, so CameraMode
        // is shared rather than built anew.
        assertSame(ServiceLocator.resolve(CameraMode::class), (state as CameraUiState.Default).mode)
        assertTrue(ServiceLocator.resolve(CaptureCursor::class) is CaptureCursor)

        ServiceLocator.register(SelfieXInput::class) { SettingsProvider { object : Settings { override fun isFeatureEnabled() = false } } }
        ServiceLocator.inject(UnicoCheckLoaderloadSdkInjections18)
        // With the settings registered above reporting the feature off, the contract's isEnabled
        // returns false.
        assertFalse((ServiceLocator.resolve(SelfieXContract::class) as SelfieXContract).isEnabled())
        assertTrue(ServiceLocator.resolve(SelfieXComponent::class) is SelfieXComponent)
    }

    @Test
    fun factoriesBuildAnewEachTimeAndEachKeepsItsFirstRegistration() {
        ServiceLocator.registerFactory(SearchResult::class) { SearchResult("made") }
        // Each resolve of a factory runs the provider again, so two calls give different objects.
        assertNotSame(ServiceLocator.resolve(SearchResult::class), ServiceLocator.resolve(SearchResult::class))
        // A second registration for the same type is ignored, and the first provider keeps
        // serving.
        ServiceLocator.registerFactory(SearchResult::class) { SearchResult("replaced") }
        assertEquals("made", (ServiceLocator.resolve(SearchResult::class) as SearchResult).query)
        ServiceLocator.registerSingleton(CameraMode::class) { CameraModeFactory() }
        val first = ServiceLocator.resolve(CameraMode::class)
        // The throwing provider never runs, because the singleton already built is returned.
        ServiceLocator.registerSingleton(CameraMode::class) { throw AssertionError("replaced") }
        assertSame(first, ServiceLocator.resolve(CameraMode::class))
    }

    // As CaptureModule registers two GestureExclusionConfig singletons, each under its own qualifier (hidden strings: its inject stops there).
    @Test
    fun namedRegistrationsOfOneTypeStandApartByName() {
        ServiceLocator.registerNamedSingleton("first", SearchResult::class) { SearchResult("first") }
        ServiceLocator.registerNamedSingleton("second", SearchResult::class) { SearchResult("second") }
        // Re-registering under an existing name is ignored, as with unnamed singletons.
        ServiceLocator.registerNamedSingleton("second", SearchResult::class) { throw AssertionError("replaced") }
        assertEquals("first", (ServiceLocator.resolveNamed(SearchResult::class, "first") as SearchResult).query)
        val second = ServiceLocator.resolveNamed(SearchResult::class, "second")
        assertEquals("second", (second as SearchResult).query)
        // A named singleton is built once, and later lookups return the same object.
        assertSame(second, ServiceLocator.resolveNamed(SearchResult::class, "second"))

        // Named registrations live in their own maps, so none shows up in the unnamed scopes map.
        assertFalse(ServiceLocator.scopes.containsKey(SearchResult::class))
    }
}
