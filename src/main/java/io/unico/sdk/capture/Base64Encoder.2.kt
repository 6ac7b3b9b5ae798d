package io.unico.sdk.capture

import android.util.Base64

import kotlin.text.Charsets

internal class Base64Encoder private constructor() {
    companion object {

        @JvmStatic
        fun encode(str: String): String {
            val bytes = str.toByteArray(Charsets.UTF_8)
            val encodeToString: String = Base64.encodeToString(bytes, 2)
            return encodeToString
        }
    }
}
