/*
 * Holds two strings, label and previous, and gives them value semantics: equals compares both,
 * hashCode combines their hashes, and toString places them between a decoded prefix, a decoded
 * separator and a closing parenthesis. Those text pieces come from decryptString, which reads the
 * companion's static key and table fields and calls helper methods found by reflection and kept in
 * ReflectionCache.values. The companion counters cycleA to cycleD are shared by every instance and
 * are updated as a side effect of calls, and their parity chooses between branches. cycleC is
 * never written, so the branches that equals, hashCode and toString take are fixed.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class LabelPair
/** @suppress  */
internal constructor(private val label: String, private val previous: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is LabelPair) {
            if (label != other.label) {
                // cycleC stays 0, so next is 9, which is odd, and differing labels return false.
                val cycle = cycleC
                cycleD = (cycle + 101) % 128
                val next = cycle + 9
                cycleD = next % 128
                if (next % 2 != 0) {
                    return false
                }
                throw NullPointerException()
            }
            // The labels are equal at this point, so the result depends on previous alone.
            if (previous == other.previous) {
                return true
            }
            cycleD = (cycleC + 95) % 128
        }
        return false
    }

    override fun hashCode(): Int {
        // With cycleC at 0, cycle is 55, which is odd, so the second branch returns
        // label.hashCode()*31+previous.hashCode(), a two-field combination consistent with equals.
        val cycle = cycleC + 55
        cycleD = cycle % 128
        return if (cycle % 2 == 0) {
            label.hashCode() ushr 3 shl previous.hashCode()
        } else {
            label.hashCode() * 31 + previous.hashCode()
        }
    }

    override fun toString(): String {
        // Each key argument is arithmetic on platform utility calls applied to zero or empty
        // arguments, so every call to decryptString gets the same inputs.
        val prefixKey = (-51 - TextUtils.indexOf("", "", 0)).toByte()
        val prefixDelta = (Color.alpha(0) + 99).toShort()
        val prefixSeed = 629953938 - TextUtils.indexOf("", "", 0)
        val prefixPosition = Drawable.resolveOpacity(0, 0) - 478287639
        val prefixHash = Color.rgb(0, 0, 0) + 16777164
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(prefixKey, prefixDelta, prefixSeed, prefixPosition, prefixHash, prefixOut)
        // decryptString leaves its result in prefixOut[0], and intern shares one instance across
        // calls.
        val prefix = (prefixOut[0] as String).intern()
        val separatorKey = (14 - TextUtils.indexOf("", '0', 0)).toByte()
        val separatorDelta = (View.resolveSize(0, 0) - 15).toShort()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val separatorSeed = 629953915 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val separatorPosition = (ViewConfiguration.getFadingEdgeLength() shr 16) - 478287620
        val separatorHash = View.combineMeasuredStates(0, 0) - 64
        val separatorOut = arrayOfNulls<Any>(1)
        decryptString(separatorKey, separatorDelta, separatorSeed, separatorPosition, separatorHash, separatorOut)
        // The result has the form prefix + label + separator + previous + ")".
        val text = prefix + label + (separatorOut[0] as String).intern() + previous + ")"
        // With cycleC at 0, cycle is 19, which is odd, so text is returned.
        val cycle = cycleC + 19
        cycleD = cycle % 128
        if (cycle % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    /** @suppress  */
    companion object {
        /**
         * Mutable counters and key material are shared by every LabelPair. decryptString both
         * reads and rewrites cycleA and cycleB, so concurrent calls see each other's updates.
         */
        private var cycleB = 1
        private var keyOffset = -609143475
        private var keyXor = -952950254
        private var indexStart = 490768616
        private var cipherData: ByteArray? = byteArrayOf()
        private var shortData: ShortArray? = null
        private var cycleA = 0
        private var initialSeed = 18
        private var cycleC = 0
        private var cycleD = 1
        private val emptyBytes: ByteArray = byteArrayOf()

        /**
         * KEY_MASK is XORed with table entries and key fields. Only its low bits survive the
         * toInt, toByte or toShort narrowing that follows each XOR.
         */
        private val KEY_MASK = 0xbf18f3c8c733225aUL.toLong()

        // Decodes an encrypted string from the cipher tables and stores it in out[0].
        private fun decryptString(key: Byte, delta: Short, seed: Int, position: Int, hash: Int, out: Array<Any?>) {
            // helper carries index, step, current and last between this method and the
            // reflectively called builder, so both work from the same cursor.
            val helper = DeviceInfoResult()

            val sb = StringBuilder()

            val xorKey = keyXor
            // length comes from a reflected static (int, int) method fed hash and keyXor. A result
            // of -1 switches to reading the length from the tables below.
            var length: Int = try {
                val values = ReflectionCache.values
                var method = values.get(210189728)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        Color.red(0) + 103,
                        38 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        Color.blue(0).toChar()
                    ) as Class<*>
                    method = type.getMethod("", Int::class.java, Int::class.java)
                    values.put(210189728, method)
                }
                (method as Method).invoke(null, hash, xorKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // fromTable records that switch. Later it adds 1 to the starting index.
            val fromTable = if (length == -1) 1 else 0
            if (fromTable != 0) {
                var data = cipherData
                if (data != null) {
                    val next = cycleB + 63
                    cycleA = next % 128
                    val decoded = ByteArray(data.size)
                    // Each cipher byte goes through another reflected int method. The transformed
                    // copy only decides which branch runs next, because the read below goes back
                    // to cipherData.
                    for (i in data.indices) {
                        val original = data[i]
                        val value: Byte = try {
                            val values = ReflectionCache.values
                            var method = values.get(-1125455567)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    ImageFormat.getBitsPerPixel(0) + 1820,
                                    33 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    TextUtils.getOffsetBefore("", 0).toChar()
                                ) as Class<*>
                                val first = 0.toByte()
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildDecodedString(first, second.toInt(), (second - 1).toByte(), name)
                                method = type.getMethod(name[0] as String, Int::class.java)
                                values.put(-1125455567, method)
                            }
                            (method as Method).invoke(null, original.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                    }
                    data = decoded
                }
                if (data != null) {
                    val table = cipherData
                    val offsetKey = keyOffset
                    val index: Int = try {
                        val values = ReflectionCache.values
                        var method = values.get(210189728)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(
                                104 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                37 - TextUtils.indexOf("", '0', 0),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            method = type.getMethod("", Int::class.java, Int::class.java)
                            values.put(210189728, method)
                        }
                        (method as Method).invoke(null, position, offsetKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The length is one table byte unmasked with KEY_MASK plus keyXor unmasked the
                    // same way. The sum is narrowed to a byte, so it lies in -128..127.
                    length = ((table!![index].toLong() xor KEY_MASK).toInt().toByte()
                            + (keyXor.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                    val next = cycleB + 63
                    cycleA = next % 128
                } else {
                    // The same computation runs over shortData, indexed by position plus the
                    // unmasked keyOffset, and is narrowed to a short.
                    length = ((shortData!![position + (keyOffset.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK)
                        .toInt().toShort() + (keyXor.toLong() xor KEY_MASK).toInt()).toShort().toInt()
                }
            }

            // A length of 0 or below skips decoding and leaves the result empty.
            if (length > 0) {
                val next = cycleA + 11
                cycleB = next % 128
                val start: Int
                val adjust: Int
                // The parity of next chooses how the starting table index is derived from
                // position, length and keyOffset.
                if (next % 2 == 0) {
                    start = ((position shl length) - 5) % (keyOffset.toLong() or KEY_MASK).toInt()
                    adjust = if (fromTable != 0) 1 else 0
                } else {
                    start = position + length - 2 + (keyOffset.toLong() xor KEY_MASK).toInt()
                    adjust = if (fromTable != 0) 1 else 0
                }
                helper.index = start + adjust
                val tableStart = indexStart
                // The reflected four-argument method receives helper, seed, indexStart and sb and
                // returns a StringBuilder. The first character it leaves in helper.current is
                // appended to that builder.
                val builder: Any? = try {
                    val values = ReflectionCache.values
                    var method = values.get(1462324301)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 2856,
                            38 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (View.resolveSize(0, 0) + 63891).toChar()
                        ) as Class<*>
                        val first = 0.toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        buildDecodedString(first, second.toInt(), second, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java, Int::class.java, Int::class.java, Any::class.java
                        )
                        values.put(1462324301, method)
                    }
                    (method as Method).invoke(null, helper, seed, tableStart, sb)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (builder as StringBuilder).append(helper.current)

                // Each later character is decoded relative to the one before it, so last must hold
                // the first character before the loop starts.
                helper.last = helper.current

                // This masked copy only sets useBytes. The loop itself reads cipherData directly.
                var data = cipherData
                if (data != null) {
                    val decoded = ByteArray(data.size)
                    for (i in data.indices) {
                        decoded[i] = (data[i].toLong() xor KEY_MASK).toInt().toByte()
                    }
                    data = decoded
                }
                val useBytes = if (data != null) 1 else 0
                var step = 1
                // step starts at 1 because the first character already exists. The loop stops once
                // step reaches length, adding length-1 more characters.
                while (true) {
                    helper.step = step
                    if (helper.step >= length) {
                        break
                    }
                    if (useBytes != 0) {
                        // index walks backwards through the table. Each entry is unmasked, shifted
                        // by delta, XORed with key and added to the previous character's code.
                        val value = (cipherData!![helper.index--].toLong() xor KEY_MASK).toInt().toByte()
                        helper.current = (helper.last.code + ((value + delta).toByte().toInt() xor key.toInt())).toChar()
                        val cycle = cycleA + 123
                        cycleB = cycle % 128
                    } else {
                        // The same step runs over 16-bit entries when there is no byte table.
                        val value = (shortData!![helper.index--].toLong() xor KEY_MASK).toInt().toShort()
                        helper.current = (helper.last.code + ((value + delta).toShort().toInt() xor key.toInt())).toChar()
                    }
                    sb.append(helper.current)

                    helper.last = helper.current
                    step = helper.step + 1
                }
            }
            val res = sb.toString()
            // The parity of cycle decides between storing res in out[0] and throwing
            // NullPointerException.
            val cycle = cycleB + 81
            cycleA = cycle % 128
            if (cycle % 2 == 0) {
                out[0] = res
                return
            }
            throw NullPointerException()
        }

        // Builds a reflective method name from the key table and stores it in out[0].
        private fun buildDecodedString(offsetKey: Byte, valueKey: Int, lengthKey: Byte, out: Array<Any?>) {
            // Both call sites pass lengthKey 0, so length is 1. The loop then stores only the
            // initial value byte and returns before it reads data.
            val length = 1 - lengthKey * 3
            val data = emptyBytes
            var value = 69 - valueKey * 3
            var offset = 4 - offsetKey * 4
            val result = ByteArray(length)
            val last = length - 1
            var pos: Int
            if (data == null) {
                var nextOffset = offset
                nextOffset++
                pos = 0
                value = -offset + value
                offset = nextOffset
            } else {
                pos = 0
            }
            while (true) {
                result[pos] = value.toByte()
                if (pos == last) {
                    // each byte maps to one char
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Any further bytes would subtract successive data entries from the running value.
                pos++
                val next = data[offset]
                offset++
                value = -next + value
            }
        }
    }
}
