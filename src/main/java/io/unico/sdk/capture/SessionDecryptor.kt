package io.unico.sdk.capture

import java.lang.reflect.Type

/** Decrypts a secured answer with the session key its request was encrypted under, into [type]. */
interface SessionDecryptor {
    fun <T> decrypt(payload: SecurePayload, type: Type, key: SessionKey): ApiResult<T>
}
