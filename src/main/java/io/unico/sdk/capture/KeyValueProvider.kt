package io.unico.sdk.capture

/** The key-value provider looked up in the service locator (KeyValueProviderFactory). */
interface KeyValueProvider {
    fun lookup(key: String, value: String): String?

    fun getString(key: String): String?
}
