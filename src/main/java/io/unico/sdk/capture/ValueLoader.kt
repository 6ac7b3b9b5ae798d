package io.unico.sdk.capture

/** Loads the text a TextDecoder then keeps as its cached value. */
interface ValueLoader {
    suspend fun load(): String?
}
