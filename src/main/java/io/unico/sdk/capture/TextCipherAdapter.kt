/*
 * Adapts a TextCipher to TypedTextCipher by picking its overload: decrypt turns the text into
 * bytes and passes its data type, which may be null, and encrypt passes the plain text alone.
 */
package io.unico.sdk.capture

class TextCipherAdapter(
    private val cipher: TextCipher,
    private val converter: TextBytesConverter
) : TypedTextCipher {

    override fun decrypt(typedText: TypedText): String? =
        cipher.onSystemChangedTypeCameraTimeoutFaceInference(converter.convert(typedText.text()), typedText.dataType())

    override fun encrypt(typedText: TypedText): String? =
        cipher.onSystemChangedTypeCameraTimeoutFaceInference(typedText.text())
}
