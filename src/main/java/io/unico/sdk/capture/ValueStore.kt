package io.unico.sdk.capture

/** A store of values by key, as MapValueStore keeps them. */
interface ValueStore {
    fun <T> get(key: String): T?

    fun <T> put(key: String, value: T)
}
