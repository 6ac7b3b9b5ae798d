package io.unico.sdk.capture

/** Loads the session for a custom URL (CachedSessionUrlLoader reuses the stored one where the camera allows it). */
interface SessionUrlLoader {
    suspend fun load(customUrlRaw: String): LoadResult<SessionURL>?
}
