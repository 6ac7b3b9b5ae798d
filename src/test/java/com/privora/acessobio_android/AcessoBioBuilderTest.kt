/*
 * Drives the AcessoBio builder against Core. When the test instance is built, Core's methods are
 * placed in ReflectionCache.values under fixed integer keys, so the builder's cached lookups land
 * on Core and append their arguments to calls. Setters are checked by call order, and build()
 * appends one last entry holding the theme. ReflectionCache.values is shared static state, so
 * clear() removes the same keys after every test.
 */
package com.privora.acessobio_android

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.privora.acessobio_android.onboarding.AcessoBio
import com.privora.acessobio_android.onboarding.IAcessoBioTheme
import com.privora.acessobio_android.onboarding.LocaleTypes
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl
import com.privora.acessobio_android.onboarding.models.Environment
import com.privora.acessobio_android.onboarding.types.OriginType
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.UnicoCheckCamera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Past the loader: each builder setting reaches the SDK's core, and build() hands it the theme
 * (the SDK's own when the host sets none). The core's class is a hidden name, so the methods the
 * builder caches are put in the cache beforehand, on a core that records its calls.
 */
class AcessoBioBuilderTest {
    class Core : LifecycleOwner {
        /**
         * createUnsafe gives a registry without LifecycleRegistry's main-thread checks.
         */
        override val lifecycle: Lifecycle = LifecycleRegistry.createUnsafe(this)
        val calls = mutableListOf<List<Any?>>()
        /**
         * When set, locale throws this exact instance before recording anything, and the second
         * test compares it by identity.
         */
        var failure: RuntimeException? = null
        fun origin(origin: OriginType, description: String) { calls += listOf(origin, description) }
        fun environment(environment: Environment) { calls += listOf(environment) }
        fun locale(locale: LocaleTypes) { failure?.let { throw it }; calls += listOf(locale) }
        fun timeout(seconds: Long) { calls += listOf(seconds) }
        fun smartFrame(on: Boolean) { calls += listOf("smartFrame", on) }
        fun autoCapture(on: Boolean) { calls += listOf("autoCapture", on) }
        fun theme(theme: IAcessoBioTheme?) { calls += listOf(theme) }
    }
    /**
     * Looks up a public Core method by exact parameter types; getMethod throws
     * NoSuchMethodException on any mismatch. Long::class.java and Boolean::class.java are the
     * primitive classes that match the non-null Long and Boolean parameters.
     */
    private fun method(name: String, vararg types: Class<*>) = Core::class.java.getMethod(name, *types)
    private val keys = mapOf(
        -756940718 to method("origin", OriginType::class.java, String::class.java),
        612018792 to method("environment", Environment::class.java), -1976984274 to method("locale", LocaleTypes::class.java),
        -590528504 to method("timeout", Long::class.java), 2123523456 to method("theme", IAcessoBioTheme::class.java),
        -371936138 to method("smartFrame", Boolean::class.java), 442905222 to method("autoCapture", Boolean::class.java),
    ).onEach { (key, method) -> ReflectionCache.values[key] = method }

    @After
    fun clear() = keys.keys.forEach { ReflectionCache.values.remove(it) }

    @Test
    fun eachSettingReachesTheCoreAndBuildHandsItTheTheme() {
        val core = Core()
        val camera = AcessoBio(core).setOrigin(OriginType.FLUTTER, "host 2.1").setEnvironment(Environment.UAT)
            .setLocale(LocaleTypes.ES_MX).setTimeoutSession(45.0).setSmartFrame(true).setAutoCapture(false).build()
        assertTrue(camera is UnicoCheckCameraImpl)
        // dropLast(1) leaves out the theme entry. The rest must come in setter order, and the
        // Double 45.0 given to setTimeoutSession reaches the core as 45L through timeout(Long).
        assertEquals(listOf(listOf(OriginType.FLUTTER, "host 2.1"), listOf(Environment.UAT), listOf(LocaleTypes.ES_MX),
            listOf(45L), listOf("smartFrame", true), listOf("autoCapture", false)), core.calls.dropLast(1))
        // With no setTheme call, build() hands the core a UnicoCheckCamera as its theme.
        assertTrue(core.calls.last().single() is UnicoCheckCamera)

        val theme = UnicoCheckCamera() as IAcessoBioTheme
        AcessoBio(core).setTheme(theme).build()
        // This compares identity, not equality: the host's theme object itself reaches the core.
        assertTrue(core.calls.last().single() === theme)
        AcessoBio(core).setTheme(null).build()
        // An explicit null theme reaches the core as null and is not replaced by the default.
        assertNull(core.calls.last().single())
    }

    @Test
    fun aSettingTheCoreRefusesThrowsTheCoresOwnError() {
        val core = Core().apply { failure = IllegalArgumentException("unknown locale") }
        // assertSame checks that the core's exception arrives unwrapped, not inside the
        // InvocationTargetException that Method.invoke throws.
        assertSame(core.failure, assertThrows(IllegalArgumentException::class.java) { AcessoBio(core).setLocale(LocaleTypes.ES_MX) })
    }
}
