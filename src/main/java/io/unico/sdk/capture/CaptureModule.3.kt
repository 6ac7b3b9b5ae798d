package io.unico.sdk.capture

object CaptureModule {

    @JvmStatic
    private fun registerDependencies() {
        ServiceLocator.register(SessionConfig::class, SessionConfigSupplier)
    }

    @JvmStatic
    fun createModule(): DependencyModule = DependencyModule { registerDependencies() }

}
