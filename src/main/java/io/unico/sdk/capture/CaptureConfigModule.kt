package io.unico.sdk.capture

/** Was the object CaptureModule.3.kt: registers SessionConfigSupplier's [SessionConfig]; nothing loads it. */
object CaptureConfigModule {

    @JvmStatic
    private fun registerDependencies() {
        ServiceLocator.register(SessionConfig::class, SessionConfigSupplier)
    }

    @JvmStatic
    fun createModule(): DependencyModule = DependencyModule { registerDependencies() }

}
