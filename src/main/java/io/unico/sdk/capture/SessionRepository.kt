package io.unico.sdk.capture

/** Where the session's data is read from (SessionDataProvider); the use cases over the session each read it through this. */
interface SessionRepository {
    fun fetchSessionData(): Map<String, Any?>
}
