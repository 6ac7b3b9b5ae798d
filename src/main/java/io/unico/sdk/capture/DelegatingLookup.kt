package io.unico.sdk.capture

class DelegatingLookup(
    private val source: ItemSource,
) : ItemLookup {
    override suspend fun find(s: String): Outcome<CaptureItem> =
        source.fetch(s)
}
