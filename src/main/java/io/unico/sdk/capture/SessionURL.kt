package io.unico.sdk.capture

/** A session fetched for a URL, as CachedSessionUrlLoader loads it and the [SessionStore] keeps it. */
interface SessionURL
