/*
 * SessionInfo holds four nullable counters and renders them as a map or as a labelled string. No
 * key or label is written as a literal: decodeString produces each one at run time and hands it
 * back through a one-element array. decodeString walks a table string one char at a time. Each
 * step invokes four static helper methods, found by reflection on classes returned by
 * ReflectionCache.loadClass and cached in ReflectionCache.values. A single CipherState carries the
 * position and an output value between those calls. decodeBytes builds the helper method names
 * from the companion's keyBytes, which the init block sets before any decoding runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The data class supplies equality, hashCode and copy over the four counters, while toString is
 * overridden below.
 */
public data class SessionInfo(
    public val cancelCount: Int?,
    public val errorCount: Int?,
    public val timeoutCount: Int?,
    public val retryCount: Int?
) {
    /**
     * The map has one entry per counter, and null counts stay as null values; if two decoded keys
     * came out equal, mapOf would keep only the later entry.
     */
    public fun toMap(): Map<String, Any?> {
        val cancelKey = arrayOfNulls<Any>(1)
        decodeString(
            309385951 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            TextUtils.getOffsetAfter("", 0).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", cancelKey
        )
        val errorKey = arrayOfNulls<Any>(1)
        // The sign expression turns the fraction into -1, 0 or 1, and that value is added to 29195
        // before the conversion to char.
        decodeString(
            -1863534671 - TextUtils.indexOf("", '0', 0, 0),
            (TypedValue.complexToFraction(0, 0.0f, 0.0f)
                .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 29195).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", errorKey
        )
        val timeoutKey = arrayOfNulls<Any>(1)
        decodeString(
            -1 - TextUtils.indexOf("", '0'),
            (51888 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", timeoutKey
        )
        val retryKey = arrayOfNulls<Any>(1)
        decodeString(
            1193916048 - TextUtils.indexOf("", '0', 0, 0),
            (AndroidCharacter.getMirror('0').code + 35792).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", retryKey
        )
        return mapOf(
            (cancelKey[0] as String).intern() to cancelCount,
            (errorKey[0] as String).intern() to errorCount,
            (timeoutKey[0] as String).intern() to timeoutCount,
            (retryKey[0] as String).intern() to retryCount
        )
    }

    /**
     * Each counter follows its decoded label, and string concatenation prints a null counter as
     * "null".
     */
    override fun toString(): String {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val first = arrayOfNulls<Any>(1)
        // The index is 2094681369 minus the sign of elapsedRealtime, so it equals 2094681368
        // whenever the clock reading is positive.
        decodeString(
            2094681369 - elapsedRealtime.let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 37878).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", first
        )
        val second = arrayOfNulls<Any>(1)
        // Color.blue keeps only the low 8 bits, so this index is 0; Color.argb(0, 0, 0, 0) below
        // likewise gives 0.
        decodeString(
            Color.blue(0),
            (13192 - PointF.length(0.0f, 0.0f)
                .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", second
        )
        val third = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.indexOf("", "", 0) + 1969732736,
            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 2920).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", third
        )
        val fourth = arrayOfNulls<Any>(1)
        decodeString(
            Color.argb(0, 0, 0, 0),
            (52289 - TextUtils.getCapsMode("", 0, 0)).toChar(),
            "\u0000\u0000\u0000\u0000", "", "", fourth
        )
        return (first[0] as String).intern() + cancelCount +
            (second[0] as String).intern() + errorCount +
            (third[0] as String).intern() + timeoutCount +
            (fourth[0] as String).intern() + retryCount + ""
    }

    public companion object {
        /**
         * decodeString overwrites stateIndex with (stateSeed + k) % 128 at several points, which
         * keeps it in the range 0..127.
         */
        private var stateIndex: Int = 0
        private var stateSeed: Int = 1
        /**
         * keyBytes supplies the step values for decodeBytes, which dereferences it with !!
         * whenever more than one byte is needed.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * decodeString folds these three values into every output char, each after an XOR with the
         * same 64-bit constant.
         */
        private var xorLong: Long = 0
        private var xorInt: Int = 0
        private var xorChar: Char = '\u0000'

        /**
         * Because keyBytes starts as a non-null array, decodeBytes skips its null branch.
         */
        init {
            run {
                run {
                    keyBytes = ByteArray(0)
                    keyOffset = 169
                    stateIndex = 0
                    stateSeed = 1
                }
                run {
                    xorLong = 6839738066101246680L
                    xorInt = 1521392344
                    xorChar = '\u7dea'
                }
            }
        }

        /**
         * Decodes an obfuscated string into out[0], using reflectively loaded helper methods.
         */
        private fun decodeString(
            index: Int,
            mask: Char,
            cipher: String,
            table: String,
            key: String,
            out: Array<Any?>
        ) {
            // With stateSeed at 1, the three writes in this method set stateIndex to 20, 120 and
            // 108.
            stateIndex = (stateSeed + 19) % 128

            val keyChars = key.toCharArray()
            val tableChars = table.toCharArray()
            val cipherChars = cipher.toCharArray()
            stateIndex = (stateSeed + 119) % 128
            // Every helper call in the loop shares this one state: its position picks the output
            // slot, and its output is fed back into the key.
            val state = CipherState()

            // The loop below writes into these working copies, so each step sees the changes made
            // by earlier ones.
            val mixedKey = CharArray(keyChars.size)
            val mixedCipher = CharArray(cipherChars.size)
            keyChars.copyInto(mixedKey, 0, 0, keyChars.size)
            cipherChars.copyInto(mixedCipher, 0, 0, cipherChars.size)

            mixedKey[0] = (mixedKey[0].code xor mask.code).toChar()
            // The toChar conversion keeps only the low 16 bits, so a large index wraps modulo
            // 65536.
            mixedCipher[2] = (mixedCipher[2].code + index).toChar()

            // The output has exactly as many chars as the table, one per pass of the loop.
            val decoded = CharArray(tableChars.size)
            state.position = 0

            try {
                while (state.position < decoded.size) {
                    stateIndex = (stateSeed + 107) % 128
                    val methodCache = ReflectionCache.values

                    // Each helper is looked up only on a cache miss and then stored under its key.
                    // It is invoked with a null receiver, so it must be static, and its Int result
                    // is used as an array index.
                    val method1 = ((methodCache[-1733323225]
                        ?: (ReflectionCache.loadClass(
                            1767 - ExpandableListView.getPackedPositionType(0L),
                            52 - TextUtils.getCapsMode("", 0, 0),
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                        ) as Class<*>)
                            .getMethod(
                                run {
                                    val name = arrayOfNulls<Any>(1)
                                    // The three reflective names differ only in the first argument
                                    // passed to decodeBytes: 0, 5 or 7.
                                    decodeBytes(0, 0, 0, name)
                                    name[0] as String
                                },
                                Any::class.java
                            )
                            .also { methodCache[-1733323225] = it }
                        ) as Method).invoke(null, state) as Int

                    val method2 = ((methodCache[351683580]
                        ?: (ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 1976,
                            (ViewConfiguration.getTapTimeout() shr 16) + 35,
                            (SystemClock.elapsedRealtimeNanos()
                                .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 58424).toChar()
                        ) as Class<*>)
                            .getMethod(
                                run {
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(5, 0, 0, name)
                                    name[0] as String
                                },
                                Any::class.java
                            )
                            .also { methodCache[351683580] = it }
                        ) as Method).invoke(null, state) as Int

                    // keyMix cycles through the first four key chars; at position 5, for example,
                    // it reads mixedKey[1].
                    val keyMix = mixedKey[state.position % 4].code * 32718
                    // The next helper's return value is ignored. state.output, read a few steps
                    // later, is the value copied into the key.
                    val cipherChar = mixedCipher[method1]
                    ((methodCache[1203819248]
                        ?: (ReflectionCache.loadClass(
                            1726 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            41 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (AudioTrack.getMaxVolume()
                                .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 27415).toChar()
                        ) as Class<*>)
                            .getMethod(
                                run {
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(7, 0, 0, name)
                                    name[0] as String
                                },
                                Any::class.java,
                                Int::class.java,
                                Int::class.java
                            )
                            .also { methodCache[1203819248] = it }
                        ) as Method).invoke(null, state, keyMix, cipherChar.code)

                    val swapMix = mixedKey[method2].code * 32718
                    val swapChar = mixedCipher[method1]
                    // The returned Char replaces a cipher slot, so later passes read the updated
                    // value.
                    val swapped = ((methodCache[-439014654]
                        ?: (ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 175,
                            AudioTrack.getMinVolume()
                                .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 36,
                            ExpandableListView.getPackedPositionForGroup(0)
                                .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }.toChar()
                        ) as Class<*>)
                            .getMethod("", Int::class.java, Int::class.java)
                            .also { methodCache[-439014654] = it }
                        ) as Method).invoke(null, swapMix, swapChar.code) as Char

                    mixedCipher[method2] = swapped
                    // The key slot at method2 is updated as well, and the current output char is
                    // derived from that new value.
                    mixedKey[method2] = state.output.toChar()
                    val position = state.position
                    // The updated key char, the table char at this position and the masked xorLong
                    // are XORed together.
                    val mixed = mixedKey[method2].code.toLong() xor tableChars[position].code.toLong() xor
                        (xorLong xor 0x5eeba1885aae9ad8L)
                    // The masked xorInt and xorChar are XORed in next, and the result is cut down
                    // to a 16-bit char.
                    decoded[position] = ((xorInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor mixed xor
                        (xorChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                    state.position = position + 1
                }
            } catch (e: Throwable) {
                // Method.invoke wraps any failure in InvocationTargetException, so rethrowing its
                // cause exposes the helper's own exception.
                throw e.cause ?: e
            }

            // The decoded chars become the result string stored in out[0].
            out[0] = String(decoded)
        }

        /**
         * Builds a reflective method name from keyBytes into out[0].
         */
        private fun decodeBytes(s: Short, s1: Short, i: Int, out: Array<Any?>) {
            val data = keyBytes
            // The first byte is s + 113. There are s1 * 4 + 1 bytes in total, and reading of
            // keyBytes starts at offset i * 2 + 4.
            var current = s + 113
            val total = s1 * 4 + 1
            var offset = i * 2 + 4
            val buffer = ByteArray(total)
            val last = total - 1

            // When keyBytes is null, the start value is raised by offset and the read offset moves
            // forward by one.
            if (data == null) {
                current += offset
                offset += 1
            }

            var index = 0
            while (true) {
                buffer[index] = current.toByte()
                // With s1 at 0 the buffer holds a single byte, so the method returns on the first
                // pass without reading keyBytes.
                if (index == last) {
                    // Masking with 0xff maps negative bytes to the chars 128..255 instead of
                    // sign-extending them.
                    out[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each further byte equals the previous one plus the next keyBytes value.
                current += data!![offset].toInt()
                offset += 1
                index += 1
            }
        }
    }
}
