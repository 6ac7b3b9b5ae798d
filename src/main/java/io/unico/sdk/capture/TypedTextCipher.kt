package io.unico.sdk.capture

/** Gives a typed text's text through a [TextCipher]: [encrypt] encrypted, [decrypt] turned into bytes first and decrypted (TextCipherAdapter). */
interface TypedTextCipher {
    fun decrypt(typedText: TypedText): String?

    fun encrypt(typedText: TypedText): String?
}
