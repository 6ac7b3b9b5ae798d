package io.unico.sdk.capture

/** Where the session's data is read from (SessionDataProvider); the use cases over the session each read it through this. */
interface SessionRepository {
    fun fetchSessionData(): Map<String, Any?>

    /** Sends an event of the session; true where it was sent (SessionEvaluator). */
    fun sendEvent(event: EventPayload): Boolean

    /** The session's result (SessionResultProvider). */
    fun fetchResult(): Boolean

    /** Loads the session for a URL (CachedSessionUrlLoader); null where there is none. */
    suspend fun fetch(url: String): LoadResult<SessionURL>?
}
