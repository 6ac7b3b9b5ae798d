package io.unico.sdk.capture

import android.util.Base64

object Base64Encoder {
    @JvmStatic
    fun encode(byteArray: ByteArray): String {
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }
}
