package io.unico.sdk.capture

/** Gives a surface's text through a [TextCipher]: [text] encrypted, [convertedText] turned into bytes first and decrypted (TextCipherAdapter). */
interface getVisibility {
    fun convertedText(surface: getLocationInSurface): String?

    fun text(surface: getLocationInSurface): String?
}
