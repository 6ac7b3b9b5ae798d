package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test

/** Dependency injection: what a module registers through the locator is what the SDK's clients then get. */
class ServiceLocatorJobTest {

    @Test
    fun aServiceAnInjectedModuleRegistersServesTheClient() {
        ServiceLocator.inject(SdkInjection {
            ServiceLocator.register(SearchService::class) {
                object : SearchService {
                    override suspend fun search() = SearchResult("registered")
                }
            }
        })
        assertEquals("registered", runBlocking { SearchClient().search() }.query)
    }

    @Test
    fun factoriesBuildAnewEachTimeAndUnregisteredTypesAreNull() {
        ServiceLocator.registerFactory(SearchResult::class) { SearchResult("made") }
        assertNotSame(ServiceLocator.resolve(SearchResult::class), ServiceLocator.resolve(SearchResult::class))
        assertNull(ServiceLocator.get(StateStore::class))
    }
}
