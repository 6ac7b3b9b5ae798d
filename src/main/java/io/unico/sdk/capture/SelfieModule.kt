package io.unico.sdk.capture

class SelfieModule : DependencyModule {
    override fun inject() {
        DependencyContainer.registerFactory(SelfieSession::class, SelfieSessionFactory.INSTANCE)
    }
}
