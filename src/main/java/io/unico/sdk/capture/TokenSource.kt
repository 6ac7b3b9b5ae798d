package io.unico.sdk.capture

/** Loads the id of the signing key (SigningKeyIdFetcher.fetchToken); null where there is none. */
interface TokenSource {
    suspend fun load(): SigningKeyId?
}
