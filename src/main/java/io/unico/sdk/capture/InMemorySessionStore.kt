package io.unico.sdk.capture

/** The [SessionStore] SessionStoreModule registers: the current session kept in the map it is given. */
internal class InMemorySessionStore(private val sessions: MutableMap<String, SessionURL>) : SessionStore {

    override fun current(): SessionURL? = sessions[CURRENT]

    override fun save(session: SessionURL) {
        sessions[CURRENT] = session
    }

    private companion object {
        const val CURRENT = "current"
    }
}
