package io.unico.sdk.capture

/** Values kept by key while a capture runs. */
interface ExtraStore {
    fun <T> get(key: String): T?

    fun <T> put(key: String, value: T?)
}
