package io.unico.sdk.capture

/** A text and the data type it was encrypted for, as setPreferKeepClearRects reads them. */
interface TypedText {
    fun text(): String

    fun dataType(): EncryptedDataType?
}
