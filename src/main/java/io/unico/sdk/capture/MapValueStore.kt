/*
 * Keeps values in a private string-keyed map; put skips null values, so any earlier entry for that
 * key stays.
 */
package io.unico.sdk.capture

class MapValueStore : ValueStore {
    private val store: MutableMap<String, Any>

    constructor() {
        store = mutableMapOf()
    }

    override fun <T> get(key: String): T? {
        @Suppress("UNCHECKED_CAST")
        return store[key] as? T
    }

    override fun <T> put(key: String, value: T) {
        if (value != null) {
            store[key] = value
        }
    }
}
