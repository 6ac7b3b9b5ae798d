package io.unico.sdk.capture

/** Turns a text into the bytes that setPreferKeepClearRects decrypts. */
interface getPreferKeepClearRects {
    fun convert(text: String): ByteArray
}
