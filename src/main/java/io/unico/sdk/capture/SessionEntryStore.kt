package io.unico.sdk.capture

/** Saves a session's entry under its error and message, and loads it back by session id (ForwardingListener). */
interface SessionEntryStore {
    fun save(sdkError: String, message: String)

    fun load(sessionId: String): String?
}

/** The store a ForwardingListener hands its calls to: a [SessionEntryStore] too. */
typealias SessionEntryBackend = SessionEntryStore
