package io.unico.internal

import android.util.Log

/** Writes the SDK's internal diagnostics to the device log. */
internal object InternalLogger {
    private const val TAG = "OzLiveness"

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
