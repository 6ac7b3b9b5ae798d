/*
 * Encodes a token's UTF-8 bytes as single-line Base64, since NO_WRAP adds no line breaks; for
 * example, ab gives YWI=.
 */
package io.unico.sdk.capture

import android.util.Base64

internal object Base64TokenEncoder {

    @JvmStatic
    fun encode(token: String): String =
        token.encodeBase64()

    private fun String.encodeBase64(): String {
        return Base64.encodeToString(
            toByteArray(),
            Base64.NO_WRAP
        )
    }
}
