package io.unico.sdk.capture

/** A set of registrations, run when the locator loads its modules. */
class ServiceModule(private val registrations: () -> Unit = {}) : InjectionModule {
    fun load() = registrations()

    override fun inject() = load()
}
