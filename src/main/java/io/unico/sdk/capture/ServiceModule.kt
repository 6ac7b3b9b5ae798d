package io.unico.sdk.capture

/** A set of registrations, run when the locator loads its modules. */
class ServiceModule(private val registrations: () -> Unit = {}) : InjectionModule {
    override fun inject() = registrations()
}
