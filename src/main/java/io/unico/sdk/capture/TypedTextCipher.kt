package io.unico.sdk.capture

/** Gives a typed text's text through a [setFocusable]: [encrypt] encrypted, [decrypt] turned into bytes first and decrypted (setPreferKeepClearRects). */
interface TypedTextCipher {
    fun decrypt(typedText: TypedText): String?

    fun encrypt(typedText: TypedText): String?
}
