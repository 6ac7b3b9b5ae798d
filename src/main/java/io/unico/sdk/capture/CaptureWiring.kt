/*
 * Supplies the capture module's registrations: captureModule wraps registerDependencies in a
 * DependencyModule, so nothing is bound in ServiceLocator until that module runs.
 */
package io.unico.sdk.capture

/**
 * Returns the [DependencyModule] that registers the capture dependencies in [ServiceLocator].
 */
object CaptureWiring {

    @JvmStatic
    fun captureModule(): DependencyModule =
        DependencyModule { registerDependencies() }

    private fun registerDependencies() {
        ServiceLocator.registerFactory(SessionConfigSource::class, ShownProvider)
        ServiceLocator.registerFactory(DeviceInfoSource::class, UpIdProvider)
        // ProgressProvider resolves SessionConfigSource, DeviceInfoSource and SessionTracker, but
        // only the first two are registered here.
        ServiceLocator.registerSingleton(SessionInteractor::class, ProgressProvider)
    }
}
