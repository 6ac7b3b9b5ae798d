/*
 * Dumps every characteristic of a camera to EventLogger under one tag, one key per line, printing
 * arrays by their contents rather than by their type and hash.
 */
package io.unico.internal

import android.hardware.camera2.CameraCharacteristics

/** Writes a camera's characteristics, one key a line, to the event log. */
internal object CameraCharacteristicsLogger {
    private const val TAG = "CameraCharacteristics"

    fun log(characteristics: CameraCharacteristics) {
        for (key in characteristics.keys) {
            // A key whose read throws is logged as null instead of ending the loop.
            val value = runCatching { characteristics.get(key) }.getOrNull()
            val text = when (value) {
                is IntArray -> value.contentToString()
                is FloatArray -> value.contentToString()
                is Array<*> -> value.contentToString()
                else -> value.toString()
            }
            EventLogger.log(TAG, "${key.name}=$text")
        }
    }
}
