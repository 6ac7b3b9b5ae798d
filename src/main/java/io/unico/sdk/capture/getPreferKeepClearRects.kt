package io.unico.sdk.capture

/** Turns a text into the bytes that TextCipherAdapter decrypts. */
interface getPreferKeepClearRects {
    fun convert(text: String): ByteArray
}
