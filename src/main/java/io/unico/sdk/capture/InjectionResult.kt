package io.unico.sdk.capture

/** The result of applying one injection: how it ended, which it was and its message (SdkInjectionLoader). */
interface InjectionResult {
    fun status(): ResultStatus

    fun type(): InjectionType

    fun message(): String?
}
