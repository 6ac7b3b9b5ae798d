package io.unico.sdk.capture

/** Encodes the body of a request that must not go out in plain form (SecureRequestExecutor's encoded mode; RemoteSearchRepository's PayloadEncoder). */
fun interface BodyEncoder {
    fun encode(body: Any): EncodedPayload
}
