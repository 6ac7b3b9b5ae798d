/*
 * Holds three nullable values and exposes them as a keyed map and as text. Every key and label is
 * built at runtime by the companion's decryptString rather than written as a literal.
 * decryptString decodes its input one pair of chars at a time over sixteen rounds. Each round step
 * is a method found by reflection and cached in ReflectionCache.values, and a further reflected
 * call advances a shared cursor. decodeMethodName builds the reflected method name from a byte
 * table and seeds, so any reflection failure surfaces from the map builder or toString.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Equality and hashCode come from the data class and cover all three fields, nulls included.
 */
data class getSharedPreferences internal constructor(
    private val first: Int?,
    private val second: Int?,
    private val third: Double?
) {
    /**
     * Builds a three-entry map; a null field still gets its key, with null as the value.
     */
    fun onErrorAcessoBio(): Map<String, Any?> {
        return mapOf(
            decryptString("", -ImageFormat.getBitsPerPixel(0)).intern() to first,
            decryptString("", -TextUtils.lastIndexOf("", '0', 0)).intern() to second,
            decryptString("", 11 - (ViewConfiguration.getPressedStateDuration() shr 16)).intern() to third
        )
    }

    /**
     * Joins three decoded labels, each followed by a field; Kotlin string concatenation prints a
     * null field as the text null.
     */
    override fun toString() = decryptString("", 8 - Drawable.resolveOpacity(0, 0)).intern() + first +
        decryptString("", 4 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern() + second +
        decryptString("", ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 13).intern() + third + ""

    private companion object {
        private const val FIRST_MASK_KEY = '\udf70'
        private const val FIRST_ROUND_KEY = '\u165c'
        private const val SECOND_MASK_KEY = '\u8f96'
        private const val SECOND_ROUND_KEY = '\ua601'

        /**
         * Non-null and empty, so decodeMethodName never takes its null branch.
         */
        private val METHOD_NAME_DATA: ByteArray? = byteArrayOf()

        // Decodes the text two chars at a time in 16 rounds; each round step is run through a reflected method.
        private fun decryptString(encoded: String, length: Int): String {
            val source = encoded.toCharArray()
            val cursor = CipherState()
            val decoded = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            // Consumes source two chars per pass, so an odd-length input throws when the second
            // char of the last pair is read.
            while (cursor.position < source.size) {
                var index = cursor.position
                block[0] = source[index]
                index++
                block[1] = source[index]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, in Int
                // arithmetic with no 16-bit wrap, ending at -589824.
                var sum = 58224
                for (round in 0 until 16) {
                    val cache = ReflectionCache.values
                    // The mask key is XORed with a 64-bit constant and narrowed to Int and then
                    // Char, so only its low 16 bits are added.
                    val firstMix = (block[0].code + sum) xor ((block[0].code shl 4) +
                        (FIRST_MASK_KEY.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    // The shift keeps only the bits of the 16-bit char above its low five.
                    val firstShift = block[0].code ushr 5
                    block[1] = try {
                        // Both halves look up the same cache slot, so whichever lookup runs first
                        // fills it for the other half and for every later call.
                        var method = cache[-1908366260]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(
                                3012 - TextUtils.indexOf("", '0'),
                                45 - TextUtils.indexOf("", ""),
                                packedPosition.compareTo(0L).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(decodeMethodName(0, 0, 0), intType, intType, intType, intType)
                            cache[-1908366260] = method
                        }
                        (method as Method).invoke(
                            null, block[1].code, firstMix, firstShift, FIRST_ROUND_KEY.code
                        ) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps whatever the target throws, so the cause is
                        // rethrown to surface the original error.
                        throw e.cause ?: e
                    }
                    val secondMix = (block[1].code + sum) xor ((block[1].code shl 4) +
                        (SECOND_MASK_KEY.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val secondShift = block[1].code ushr 5
                    block[0] = try {
                        var method = cache[-1908366260]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                3014 - maxVolume.compareTo(0.0f),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 45,
                                Gravity.getAbsoluteGravity(0, 0).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(decodeMethodName(0, 0, 0), intType, intType, intType, intType)
                            cache[-1908366260] = method
                        }
                        (method as Method).invoke(
                            null, block[0].code, secondMix, secondShift, SECOND_ROUND_KEY.code
                        ) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // The finished pair is stored at the cursor's current position before the
                // reflected call below moves the cursor on.
                val position = cursor.position
                decoded[position] = block[0]
                decoded[position + 1] = block[1]
                try {
                    val cache = ReflectionCache.values
                    var method = cache[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            259 - AndroidCharacter.getMirror('0').code,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 45,
                            (Process.getGidForName("") + 56464).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1606477812] = method
                    }
                    // The loop relies on this call to move the cursor on to the next pair.
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result is cut to its first length chars of decoded.
            return String(decoded, 0, length)
        }

        /**
         * With all seeds zero, size is 1 and last is 0, so the loop writes the starting value once
         * and returns without reading data.
         */
        private fun decodeMethodName(seed: Byte, lengthSeed: Int, valueSeed: Short): String {
            val data = METHOD_NAME_DATA
            // Each seed unit changes size and offset by 4 and the starting value by 3, each in the
            // direction opposite the seed's sign.
            val size = 1 - lengthSeed * 4
            var offset = 4 - seed * 4
            var value = 103 - valueSeed * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // For a null table the offset moves on by one and value is mirrored against last.
            if (data == null) {
                offset++
                value = last + -value
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                val next = data!![offset]
                offset++
                value += -next
            }
        }
    }
}
