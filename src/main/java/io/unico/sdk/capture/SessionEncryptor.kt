package io.unico.sdk.capture

/** Encrypts a request body under a fresh session key; gives the encrypted body and that key. */
fun interface SessionEncryptor {
    fun encrypt(body: Any): Pair<Any, SessionKey>
}
