package io.unico.sdk.capture

/** Keeps the last loaded [SessionURL] (CachedSessionUrlLoader reuses it; SessionStoreModule registers one in memory). */
interface SessionStore {
    fun current(): SessionURL?

    fun save(session: SessionURL)
}
