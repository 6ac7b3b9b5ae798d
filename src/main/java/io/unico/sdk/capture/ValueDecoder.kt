package io.unico.sdk.capture

/** Decodes an encoded value for the use its request names; null where it does not decode (ComponentResolver). */
interface ValueDecoder {
    fun decode(request: DecodeRequest): String?
}
