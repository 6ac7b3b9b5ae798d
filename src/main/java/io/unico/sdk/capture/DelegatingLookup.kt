/*
 * Resolves a key to a CaptureItem outcome by passing it straight to an ItemSource.
 */
package io.unico.sdk.capture

class DelegatingLookup(
    private val source: ItemSource,
) : ItemLookup {
    override suspend fun find(key: String): Outcome<CaptureItem> =
        source.fetch(key)
}
