package io.unico.sdk.capture

/** How [ServiceLocator] hands out a registered type: one shared instance, or a new one each time. */
enum class InstanceScope {
    SINGLETON,
    FACTORY
}
