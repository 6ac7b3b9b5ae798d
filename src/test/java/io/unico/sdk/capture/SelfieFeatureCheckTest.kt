package io.unico.sdk.capture

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The selfie screen's feature check, as its injection module builds it on the registered settings. */
class SelfieFeatureCheckTest {

    @After
    fun clear() = listOf(ServiceLocator.scopes, ServiceLocator.singletons, ServiceLocator.factories).forEach { it.clear() }

    @Test
    fun theCheckFollowsTheRegisteredSettings() {
        val settings = object : Settings {
            override fun isFeatureEnabled() = false
        }
        ServiceLocator.register(SelfieXInput::class) { SettingsProvider { settings } }
        ServiceLocator.inject(UnicoCheckLoaderloadSdkInjections18)

        assertFalse((ServiceLocator.resolve(SelfieXContract::class) as SelfieXContract).isEnabled())
        assertTrue(ServiceLocator.resolve(SelfieXComponent::class) is SelfieXComponent)
    }
}
