package io.unico.sdk.capture

object SessionStoreModule : DependencyModule {

    override fun load() {
        ServiceLocator.register(SessionStore::class) {
            InMemorySessionStore(LinkedHashMap())
        }
    }
}
