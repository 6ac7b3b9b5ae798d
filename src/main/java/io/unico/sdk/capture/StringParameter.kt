/*
 * Wraps a nullable string and builds its map form and text form from keys produced by decode, with
 * equality and hashing based on the value alone. decode takes each pair of input ints as one
 * 64-bit block and runs 16 Feistel rounds on it. Those rounds use a key that decodeKeyValues
 * derives from cipherKey one element at a time. The round function comes from BlowfishMath plus a
 * reflectively called step. Each reflective target is resolved once and cached in
 * ReflectionCache.values under an int key, and the same CipherState object is handed to those
 * calls so they see the running block halves and index.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * Two instances are equal when their values are equal, including when both are null.
 */
class StringParameter(private val value: String?) {
    /**
     * Two input ints form one block and yield four chars, so outputLength 4 takes the whole
     * decoded key.
     */
    fun toMap(): Map<String, Any?> {
        val text = intArrayOf(-639719310, 1914420647)
        return mapOf(decode(text, 4, 0).intern() to value)
    }


    override fun toString(): String {

        val text = intArrayOf()
        // A null value is concatenated as the text "null".
        return decode(text, 14, 0).intern() + value + ")"
    }

    override fun hashCode(): Int {
        // Null hashes to 0, which keeps hashCode consistent with equals for two null values.
        return value?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is StringParameter) return false

        return value == other.value
    }

    companion object {
        private val cipherKey = intArrayOf()
        private val keyBytes: ByteArray? = byteArrayOf()
        private const val keyOffset: Int = 239

        // Runs a 16-round Feistel network over each pair of input ints.
        private fun decode(
            input: IntArray,
            outputLength: Int,
            outputOffset: Int
        ): String {
            // Holds the block index and the two 32-bit halves, and is passed by reference to the
            // reflective round and step calls.
            val sessionCipher = CipherState()
            val segmentValues = CharArray(4)
            // Each input int contributes two chars, so n ints give 2n output chars.
            var decodedChars: CharArray = CharArray(input.size * 2)

            // The key is decoded twice; the first copy only supplies the length.
            var key = decodeKeyValues(cipherKey)
            var expanded = IntArray(key.size)
            System.arraycopy(decodeKeyValues(cipherKey), 0, expanded, 0, key.size)
            sessionCipher.sessionIndex = 0
            // Nothing else in this loop body changes sessionIndex; the only per-pass step left
            // after writing output is the reflective call that receives the state.
            while (sessionCipher.sessionIndex < input.size) {
                // Each int is split into its high and low 16 bits; for example, 0x00030004 gives
                // chars 3 and 4.
                segmentValues[0] = (input[sessionCipher.sessionIndex] shr 16).toChar()
                segmentValues[1] = input[sessionCipher.sessionIndex].toChar()
                segmentValues[2] = (input[sessionCipher.sessionIndex + 1] shr 16).toChar()
                segmentValues[3] = input[sessionCipher.sessionIndex + 1].toChar()

                // Recombining the chars rebuilds the int: (3 shl 16) + 4 = 0x00030004.
                sessionCipher.userValue = segmentValues[0].code shl 16
                sessionCipher.userValue += segmentValues[1].code
                sessionCipher.cipherValue = segmentValues[2].code shl 16
                sessionCipher.cipherValue += segmentValues[3].code

                // Paired with the call after the rounds, so each block starts from the same key
                // arrangement.
                BlowfishMath.reverse(expanded)

                // Rounds use expanded[0..15], and the final whitening uses indices 16 and 17, so
                // the key must have at least 18 entries.
                for (cipherIndex in 0..15) {
                    sessionCipher.userValue = sessionCipher.userValue xor expanded[cipherIndex]

                    val tempblock = BlowfishMath.roundFunction(sessionCipher.userValue)

                    // The round output becomes the new right half, and the old right half moves to
                    // the left.
                    val roundResult = reflectRound(sessionCipher, tempblock)

                    sessionCipher.userValue = sessionCipher.cipherValue

                    sessionCipher.cipherValue = roundResult
                }

                // Undoes the swap made by the last round, as the Feistel structure requires.
                val left = sessionCipher.userValue
                sessionCipher.userValue = sessionCipher.cipherValue
                sessionCipher.cipherValue = left
                sessionCipher.cipherValue = sessionCipher.cipherValue xor expanded[16]
                sessionCipher.userValue = sessionCipher.userValue xor expanded[17]
                // ushr keeps the high half unsigned, and toChar keeps only the low 16 bits.
                segmentValues[0] = (sessionCipher.userValue ushr 16).toChar()
                segmentValues[1] = sessionCipher.userValue.toChar()
                segmentValues[2] = (sessionCipher.cipherValue ushr 16).toChar()
                segmentValues[3] = sessionCipher.cipherValue.toChar()

                BlowfishMath.reverse(expanded)

                // The block at index i fills chars 2i through 2i+3, so consecutive blocks must sit
                // two ints apart to avoid overlap.
                decodedChars[sessionCipher.sessionIndex * 2] = segmentValues[0]
                decodedChars[2 * sessionCipher.sessionIndex + 1] = segmentValues[1]
                decodedChars[2 * sessionCipher.sessionIndex + 2] = segmentValues[2]
                decodedChars[2 * sessionCipher.sessionIndex + 3] = segmentValues[3]

                reflectVoidTwoArgs(-1207453755, sessionCipher, sessionCipher)
            }
            // outputOffset + outputLength must fit inside decodedChars, or the String constructor
            // throws.
            return String(decodedChars, outputOffset, outputLength).toString()
        }

        /**
         * Maps each element through the same cached single-int reflective call; an empty input
         * gives an empty key.
         */
        private fun decodeKeyValues(input: IntArray): IntArray {
            val output = IntArray(input.size)
            for (i in input.indices) {
                output[i] = reflectIntOneArg(-414434691, input[i])
            }
            return output
        }

        /**
         * The caller's key doubles as the cache key, so one key must always name the same method.
         */
        private fun reflectIntOneArg(key: Int, arg: Int): Int {
            try {
                val map = ReflectionCache.values
                var cached = map[key]
                if (cached == null) {
                    val targetClass = ReflectionCache.loadClass(
                        TextUtils.getCapsMode("", 0, 0) + 2211,
                            35 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (6492 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                    ) as Class<*>
                    val methodName = decodeKey(
                        0,
                        0.toByte(),
                            -1
                    )
                    cached = targetClass.getMethod(
                        methodName,
                        *arrayOf(Int::class.javaPrimitiveType)
                    )
                    map[key] = cached
                }
                // The method is invoked statically and its boxed result is unboxed to Int.
                return (cached as Method).invoke(null, arg) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun reflectRound(state: CipherState, block: Int): Int {
            try {
                val map = ReflectionCache.values
                var cached = map[-264183923]
                if (cached == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    // The sign of the elapsed realtime (1, 0 or -1) is added to 2336 to form the
                    // first argument.
                    val first = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2336
                    val second = 38 - TextUtils.indexOf("", "", 0)
                    val minVolume = AudioTrack.getMinVolume()
                    val targetClass = ReflectionCache.loadClass(
                        first,
                        second,
                        ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 45425).toChar()
                    ) as Class<*>
                    val methodName = decodeKey(57, 0.toByte(), -1)
                    cached = targetClass.getMethod(
                        methodName,
                        *arrayOf<Class<*>?>(
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                    )
                    map[-264183923] = cached
                }
                // The same state object fills all three object slots, and the round input fills
                // the int slot.
                return (cached as Method).invoke(null, state, block, state, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun reflectVoidTwoArgs(key: Int, first: Any, second: Any) {
            try {
                val map = ReflectionCache.values
                var cached = map[key]
                if (cached == null) {
                    val targetClass = ReflectionCache.loadClass(
                        2754 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            45 + (ViewConfiguration.getPressedStateDuration() shr 16),
                        View.resolveSizeAndState(0, 0, 0).toChar()
                    ) as Class<*>
                    // 239 and 2 equals 2, so the arguments are 2, 0 and -1.
                    val methodName = decodeKey(
                        keyOffset and 2,
                        ((keyOffset and 2) - 2).toByte(),
                            (keyOffset and 2) - 3
                    )
                    cached = targetClass.getMethod(
                        methodName,
                        *arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                    map[key] = cached
                }
                (cached as Method).invoke(null, first, second)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        @JvmStatic
        fun reflectIntChar(arg1: Int, arg2: Int, arg3: Int, arg4: Int): Char {
            try {
                val map = ReflectionCache.values
                var cached = map[-1908366260]
                if (cached == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val targetClass = ReflectionCache.loadClass(
                        3014 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        45 - TextUtils.indexOf("", "", 0),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                    ) as Class<*>
                    // 239 and 0x36 equals 0x26, which is 38, so the name is built from
                    // secondStartIndex 38.
                    val methodName = decodeKey(keyOffset and 0x36, 0.toByte(), -1)
                    val intType = Int::class.javaPrimitiveType
                    cached = targetClass.getMethod(
                        methodName,
                        *arrayOf<Class<*>?>(intType, intType, intType, intType)
                    )
                    map[-1908366260] = cached
                }
                return (cached as Method).invoke(null, arg1, arg2, arg3, arg4) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Produces 4 * cipherStartIndex + 1 bytes, starting from secondStartIndex + 65 and
         * subtracting key bytes read from index endIndex + 5 onward.
         */
        private fun decodeKey(
            secondStartIndex: Int,
            cipherStartIndex: Byte,
            endIndex: Int,
        ): String {
            var t = endIndex + 4
            var startingIndex = secondStartIndex + 65
            val resultLength = cipherStartIndex * 4 + 1
            val bytes = keyBytes
            var keyResult = ByteArray(resultLength)
            // Starting at -1 lets the pre-increment write the first byte at index 0.
            var outputIndex = -1
            val stopValue = resultLength - 1
            if (bytes == null) {
                outputIndex = -1
                startingIndex = -stopValue + t
            }
            while (true) {
                outputIndex++
                keyResult[outputIndex] = startingIndex.toByte()
                // With cipherStartIndex 0, stopValue is 0, so the method returns right after the
                // first byte.
                if (outputIndex == stopValue) {
                    return String(keyResult, Charsets.ISO_8859_1)
                }
                // t is advanced before the read, so the first key byte used is the one after
                // endIndex + 4.
                t++
                startingIndex = -bytes!![t] + startingIndex
            }
        }
    }
}
