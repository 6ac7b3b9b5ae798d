package io.unico.sdk.capture

object SessionStoreModule : DependencyModule {

    override fun load() {
        DependencyRegistry.register(SessionStore::class) {
            InMemorySessionStore(LinkedHashMap())
        }
    }
}
