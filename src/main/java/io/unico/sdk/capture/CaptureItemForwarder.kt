/*
 * Forwards capture items to a handler and also offers a static helper that calls a reflectively
 * resolved method with three longs and returns its Char. The helper resolves the method once,
 * through ReflectionCache.loadClass and a name built by decodeString. It then stores the method in
 * the shared ReflectionCache.values map under a fixed int key, so later calls skip the lookup.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Holds one handler for its whole lifetime; forward adds no filtering or copying.
 */
class CaptureItemForwarder(private val handler: CaptureItemHandler) {

    fun forward(list: CaptureItem){
        handler.handle(list)
    }
    companion object {
        private val keyBytes: ByteArray? = byteArrayOf()

        private const val keyOffset: Int = 212

        /**
         * Builds a byte string of length 1 - 4 * cipherStartIndex: the first byte is the running
         * value, and each later byte subtracts the next key byte from it; bytes are read as
         * ISO-8859-1.
         */
        private fun decodeString(
            secondStartIndex: Short,
            endIndex: Int,
            cipherStartIndex: Byte,
        ): String {

            var t = 4 - endIndex * 3
            val bytes = keyBytes
            var startingIndex = 106 + 3 * secondStartIndex
            val resultLength = 1 - 4 * cipherStartIndex
            var keyResult = ByteArray(resultLength)
            var outputIndex: Int
            // Without key bytes the running value is rebased from t and the result length.
            if (bytes == null) {
                startingIndex = t + -resultLength
                t += 1
                outputIndex = 0
            } else {
                outputIndex = 0
            }
            while (true) {
                val nextIndex = outputIndex + 1
                keyResult[outputIndex] = startingIndex.toByte()
                if (nextIndex == resultLength) {
                    return String(keyResult, Charsets.ISO_8859_1)
                }
                // The length check comes before this read, so a one-byte result (cipherStartIndex
                // 0) returns without touching the key bytes.
                startingIndex += -bytes!![t]
                t += 1
                outputIndex = nextIndex
            }
        }

        @JvmStatic
        fun reflectLongChar(arg1: Long, arg2: Long, arg3: Long): Char {
            // Method lookup is memoised: only the first call pays for loadClass and getMethod.
            try {
                val map = ReflectionCache.values
                var cached = map[-1163533244]
                if (cached == null) {
                    val first = 1976 - View.resolveSizeAndState(0, 0, 0)
                    val second = 35 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val targetClass = ReflectionCache.loadClass(
                        first,
                        second,
                        (58426 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    val methodName = decodeString(0, 0, 0.toByte())
                    cached = targetClass.getMethod(
                        methodName,
                        *arrayOf<Class<*>?>(
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                    )
                    map[-1163533244] = cached
                }
                // A null receiver means the resolved method must be static.
                return (cached as Method).invoke(null, arg1, arg2, arg3) as Char
            } catch (e: Throwable) {
                // Rethrows the wrapped cause, so callers see the target's own exception instead of
                // InvocationTargetException.
                throw e.cause ?: e
            }
        }
    }
}
