package io.unico.sdk.capture

/** Loads a text value for TextDecoder, which keeps the last one as its cached value. */
interface ValueLoader {
    suspend fun load(): String?
}
