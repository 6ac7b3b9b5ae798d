package io.unico.sdk.capture

/** A text and the data type it was encrypted for, as TextCipherAdapter reads them. */
interface TypedText {
    fun text(): String

    fun dataType(): EncryptedDataType?
}
