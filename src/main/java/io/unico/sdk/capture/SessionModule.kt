package io.unico.sdk.capture

/**
 * The module SessionClient loads before it resolves its [SessionService]; like SearchClient's
 * [ServiceModule], it carries no registrations of its own here (the tree shows none).
 */
object SessionModule {
    fun create(): InjectionModule = ServiceModule()
}
