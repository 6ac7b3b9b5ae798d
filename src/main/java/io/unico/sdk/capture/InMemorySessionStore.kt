package io.unico.sdk.capture

/** A [SessionStore] kept in memory, in the map it is given (SessionStoreModule registers one). */
class InMemorySessionStore(private val sessions: MutableMap<String, SessionURL>) : SessionStore {

    override fun current(): SessionURL? = sessions[CURRENT]

    override fun save(session: SessionURL) {
        sessions[CURRENT] = session
    }

    private companion object {
        const val CURRENT = "current"
    }
}
