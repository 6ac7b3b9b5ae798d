package io.unico.sdk.capture

/** What RemoteRepositoryImpl fetches with: the keys its URL and values are stored under, and the payload it sends. */
class RemoteRequest(
    private val urlKey: String,
    private val valueKey: String,
    private val secureValueKey: String,
    private val payload: Any,
) {
    fun urlKey(): String = urlKey

    fun valueKey(): String = valueKey

    fun secureValueKey(): String = secureValueKey

    fun payload(): Any = payload
}
