/*
 * Keeps one process-wide map of values by key, where put replaces any earlier value for that key
 * and get returns null for unknown keys.
 */
package io.unico.sdk.capture

import java.util.HashMap
import kotlin.jvm.JvmName

/**
 * Process-wide in-memory key-value store.
 */
object InMemoryStore : KeyValueStore {
    private val entries: MutableMap<String, Any> = HashMap()

    @JvmStatic
    @JvmName(name = "onSystemClosedCameraTimeoutSession")
    fun instance(): InMemoryStore = this

    override fun get(key: String): Any? {
        return entries[key]
    }

    override fun put(key: String, value: Any) {
        entries[key] = value
    }

}
