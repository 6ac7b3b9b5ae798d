package io.unico.sdk.capture

/** A set of registrations that [ServiceLocator.inject] runs. */
fun interface InjectionModule {
    fun inject()
}
