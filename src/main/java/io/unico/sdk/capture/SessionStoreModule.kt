/*
 * Registers a SessionStore factory building an InMemorySessionStore over a LinkedHashMap.
 */
package io.unico.sdk.capture

object SessionStoreModule : DependencyModule {

    override fun inject() {
        ServiceLocator.register(SessionStore::class) {
            InMemorySessionStore(LinkedHashMap())
        }
    }
}
