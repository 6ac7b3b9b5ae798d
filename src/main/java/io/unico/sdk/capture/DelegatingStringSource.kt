package io.unico.sdk.capture

/**
 * Forwards the request to the wrapped fetcher.
 */
class DelegatingStringSource
    (private val delegate: StringFetcher) : StringSource {
    override suspend fun fetch(): String? =
        delegate.fetch()
}
