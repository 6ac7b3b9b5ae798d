/*
 * Registers the shared SelfieSessionFactory instance as the ServiceLocator factory for
 * SelfieSession.
 */
package io.unico.sdk.capture

class SelfieModule : DependencyModule {
    override fun inject() {
        ServiceLocator.registerFactory(SelfieSession::class, SelfieSessionFactory.INSTANCE)
    }
}
