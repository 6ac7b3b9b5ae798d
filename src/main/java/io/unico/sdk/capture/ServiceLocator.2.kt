package io.unico.sdk.capture

import kotlin.reflect.KClass

/**
 * Simple service locator for dependency resolution.
 */
object ServiceLocator {
    private val providers = mutableMapOf<KClass<*>, Lazy<Any>>()

    @JvmStatic
    fun <T : Any> register(
        type: KClass<T>,
        factory: () -> T
    ) {
        providers[type] = lazy { factory() }
    }

    @JvmStatic
    fun <T : Any> resolve(type: KClass<T>): Any? {
        return providers[type]?.value
    }

    @JvmStatic
    fun loadModules(factories: List<ServiceModule>) {
        factories.forEach { it.load() }
    }
}
