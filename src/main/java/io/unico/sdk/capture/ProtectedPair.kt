/*
 * ProtectedPair holds two strings with value-based equality and hashing, and builds its text form
 * by joining both strings with fragments decoded at run time. The companion decoder first reorders
 * the encoded characters through SymbolPermutation. It then rewrites each character after the
 * first four using a method found by reflection, and moves a shared CipherState forward with a
 * second reflected method. Both Method objects are stored in ReflectionCache.values under fixed
 * integer keys, so the lookup runs only on first use.
 */
package io.unico.sdk.capture

import io.unico.internal.SymbolPermutation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Immutable pair of two strings compared and hashed by value.
 */
class ProtectedPair(val left: String, val right: String) {

    /**
     * Checks identity first, then type, then compares both fields, so pairs built from equal
     * strings are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProtectedPair) return false
        return left == other.left && right == other.right
    }

    override fun hashCode(): Int {
        // Combines the field hashes so equal pairs hash alike; for example, field hashes 1 and 2
        // give 31 * 1 + 2 = 33.
        return 31 * left.hashCode() + right.hashCode()
    }

    override fun toString(): String {
        return buildString {
            // Each fragment comes from decrypt and is interned; TextUtils.indexOf returns -1 when
            // the character is absent, so the offset here is 1.
            append(decrypt("", -TextUtils.indexOf("", '0')).intern())
            append(left)
            append(decrypt("", 1 - KeyEvent.getDeadChar(0, 0)).intern())
            append(right)
            append("")
        }
    }

    companion object {

        /**
         * Used twice: XORed with another constant as the permutation key, and passed unchanged to
         * the per-character decode method.
         */
        private const val CIPHER_KEY = 7069705224033327225L
        private const val NAME_SEED = 121
        private val NAME_BYTES: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string. The first four characters of the expanded buffer
         * seed the decoding and are not part of the result.
         */
        @JvmStatic
        private fun decrypt(encrypted: String?, offset: Int): String {
            val source = encrypted?.toCharArray()
            val state = CipherState()
            val chars = SymbolPermutation.permute(CIPHER_KEY xor 0x20cfb2083ae7f17cL, source, offset)
            // Starts at 4 because positions 0 to 3 hold the seed characters that key every later
            // position.
            state.index = 4
            while (state.index < chars.size) {
                val index = state.index
                state.position = index - 4
                // index % 4 cycles through the seeds, so index 4 uses seed 0, 7 uses seed 3 and 8
                // uses seed 0 again; seeds are never overwritten because index stays at 4 or more.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                try {
                    val values = ReflectionCache.values
                    // The first call loads the owner class and method and stores them, so later
                    // characters reuse the cached Method.
                    var decodeMethod = values[-1163533244]
                    if (decodeMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            1976 - View.combineMeasuredStates(0, 0),
                            TextUtils.indexOf("", '0', 0) + 36,
                            (58424 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        // 121 and 7 gives seed 1 and count 0.
                        val seed = (NAME_SEED and 7).toByte()
                        val count = (seed - 1).toByte()
                        decodeMethod = owner.getMethod(
                            methodName(seed, count, count.toShort()),
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        values[-1163533244] = decodeMethod
                    }
                    chars[index] = (decodeMethod as Method).invoke(
                        null,
                        mixed,
                        state.position.toLong(),
                        CIPHER_KEY
                    ) as Char

                    var advanceMethod = values[-831259137]
                    if (advanceMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            1259 - TextUtils.getCapsMode("", 0, 0),
                            44 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (29063 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        advanceMethod = owner.getMethod(
                            methodName(seed, seed, seed.toShort()),
                            Any::class.java,
                            Any::class.java
                        )
                        values[-831259137] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so a failure inside a reflected call surfaces
                    // as its original exception.
                    throw (e.cause ?: e)
                }
            }
            // Drops the four seed characters from the result.
            return String(chars, 4, chars.size - 4)
        }

        /** Rebuilds a reflective method name from [NAME_BYTES]. */
        @JvmStatic
        private fun methodName(seed: Byte, count: Byte, offset: Short): String {
            val source = NAME_BYTES
            // Produces count * 2 + 1 bytes; when count is 0, the first pass returns before any
            // byte of source is read.
            val length = count * 2 + 1
            var sourceIndex = 4 - offset * 4
            var value = seed * 4 + 102
            val result = ByteArray(length)
            val last = length - 1
            var index = 0
            if (source == null) {
                value = sourceIndex + -last
                sourceIndex++
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // Masks each byte with 0xff, so every byte maps to a character from 0 to 255.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                index++
                value += -source!![sourceIndex]
                sourceIndex++
            }
        }
    }
}
