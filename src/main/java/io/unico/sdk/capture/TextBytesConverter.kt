package io.unico.sdk.capture

/** Turns a text into the bytes that TextCipherAdapter decrypts. */
interface TextBytesConverter {
    fun convert(text: String): ByteArray
}
