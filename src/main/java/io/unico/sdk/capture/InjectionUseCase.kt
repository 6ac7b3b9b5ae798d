package io.unico.sdk.capture

/** Loads the SDK's injections; true where they were applied (SdkInjectionLoader). */
interface InjectionUseCase {
    fun load(): Boolean
}
