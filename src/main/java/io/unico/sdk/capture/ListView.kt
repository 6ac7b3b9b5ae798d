package io.unico.sdk.capture

class ListView(private val source: TokenSource) {
    suspend fun fetchToken(): SigningKeyId? = source.load()
}
