package io.unico.sdk.capture

/** Fetches a capture item by its key (DelegatingLookup). */
interface ItemSource {
    suspend fun fetch(key: String): Outcome<CaptureItem>
}
