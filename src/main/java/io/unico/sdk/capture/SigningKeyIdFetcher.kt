/*
 * Fetches a signing key id by delegating to the given TokenSource.
 */
package io.unico.sdk.capture

class SigningKeyIdFetcher(private val source: TokenSource) {
    suspend fun fetchToken(): SigningKeyId? = source.load()
}
