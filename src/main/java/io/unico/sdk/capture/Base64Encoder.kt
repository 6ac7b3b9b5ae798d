/*
 * Turns bytes, or a string first encoded as UTF-8, into single-line Base64 text.
 */
package io.unico.sdk.capture

import android.util.Base64

import kotlin.text.Charsets

object Base64Encoder {
    @JvmStatic
    fun encode(byteArray: ByteArray): String {
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    @JvmStatic
    fun encode(str: String): String {
        val bytes = str.toByteArray(Charsets.UTF_8)
        // Flag 2 is the value of Base64.NO_WRAP, so both overloads give the same output format.
        val encodeToString: String = Base64.encodeToString(bytes, 2)
        return encodeToString
    }
}
