package io.unico.sdk.capture

/** Keeps the token the liveness inference hands back, for the next call (EncodedTextResolver); null where there is none. */
interface TokenRecovery {
    fun currentToken(): String?

    fun storeToken(token: String?)
}
