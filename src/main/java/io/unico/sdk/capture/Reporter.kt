package io.unico.sdk.capture

/** Reports metadata under a key; answers whether it was taken. */
interface Reporter {
    fun report(key: String, metadata: Map<Any, Any>): Boolean
}
