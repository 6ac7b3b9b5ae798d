package io.unico.sdk.capture

/** The key-value provider registered with the service locator (KeyValueProviderFactory). */
interface KeyValueProvider {
    fun lookup(key: String, value: String): String?

    fun getString(key: String): String?
}
