/*
 * Holds a pair of strings, text and suffix, that define equality and hashing, and builds a string
 * of the form prefix + text + separator + suffix + ")" in toString. The prefix and separator are
 * produced at run time by decodeString. Every member also steps the companion counters startIndex
 * and stateIndex by a constant modulo 128 and branches on the parity of the sum. These counters
 * are shared by all instances. decodeString looks up helper methods through ReflectionCache and
 * keeps each Method under an integer key, so the lookup runs once. It then builds characters one
 * at a time from byteTable or shortTable combined with KEY_MASK, shift and mask.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The counter arithmetic in each member reads and writes companion state only. The constructor
 * strings are never changed after construction.
 */
class TextEntry(private val text: String, private val suffix: String) {

    /**
     * Adds 21 to startIndex and stores the sum modulo 128 in stateIndex. The comparison runs when
     * the sum is odd; for example, startIndex 0 gives 21. An identical reference short-circuits to
     * true, and otherwise the type, text and suffix are checked in that order.
     */
    override fun equals(other: Any?): Boolean {
        var base = startIndex
        val first = base + 21
        stateIndex = first % 128
        if (first % 2 != 0) {
            if (this === other) {
                // On an identity match, stateIndex becomes (startIndex + 36) modulo 128; for
                // example, startIndex 0 leaves stateIndex at 36.
                base += 15
                stateIndex = base % 128
                return true
            }
            if (other !is TextEntry) return false
            if (text != other.text) return false
            if (suffix != other.suffix) {
                val next = startIndex + 71
                stateIndex = next % 128
                return false
            }
            return true
        }
        throw NullPointerException()
    }

    /**
     * Combines the same two fields that equals compares, so equal entries hash alike. For example,
     * text hash 1 and suffix hash 2 give 1 * 31 + 2 = 33. The counter steps do not affect the
     * result.
     */
    override fun hashCode(): Int {
        val first = stateIndex + 57
        startIndex = first % 128
        val result = text.hashCode() * 31 + suffix.hashCode()
        val second = startIndex + 115
        stateIndex = second % 128
        return result
    }

    override fun toString(): String {
        // Each decodeString argument is a fixed constant adjusted by a platform value. The value
        // is either folded to its sign (-1, 0 or 1) or shifted right, so the adjustment stays
        // small.
        val prefixMask = (-39 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()
        val prefixShift = (android.os.Process.getGidForName("") + 54).toShort()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of the fraction changes the constant: positive subtracts 1, zero leaves it
        // unchanged, and negative adds 1.
        val prefixBuilderArg = 1682832615 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val uptime = SystemClock.uptimeMillis()
        val prefixOffset = 2040396974 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
        val prefixLengthArg = -56 - View.MeasureSpec.getMode(0)
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(prefixMask, prefixShift, prefixBuilderArg, prefixOffset, prefixLengthArg, prefixOut)
        // intern returns the pooled canonical instance of the decoded prefix.
        val prefix = (prefixOut[0] as String).intern()
        val text = this.text
        val separatorMask = (Color.green(0) + 90).toByte()
        val separatorShift = (Color.argb(0, 0, 0, 0) - 41).toShort()
        val separatorBuilderArg = 1682832590 - KeyEvent.getModifierMetaStateMask().toByte()
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val separatorOffset = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 2040396987
        val separatorLengthArg = -67 - (ViewConfiguration.getTouchSlop() shr 8)
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorMask, separatorShift, separatorBuilderArg, separatorOffset, separatorLengthArg, separatorOut)
        val result = prefix + text + (separatorOut[0] as String).intern() + suffix + ")"
        val next = stateIndex + 125
        startIndex = next % 128
        // The result is returned when stateIndex + 125 is even; for example, stateIndex 1 gives
        // 126.
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Returns the stored text when startIndex + 57 is odd; for example, startIndex 0 gives 57. The
     * earlier stateIndex write is overwritten before the branch.
     */
    fun text(): String {
        val base = startIndex
        val first = base + 73
        stateIndex = first % 128
        val value = text
        val second = base + 57
        stateIndex = second % 128
        if (second % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * The parity of startIndex + 103 selects the branch, and both branches read the same suffix
     * field; for example, startIndex 0 gives 103, which takes the else branch.
     */
    fun suffix(): String {
        val next = startIndex + 103
        stateIndex = next % 128
        val value: String
        if (next % 2 == 0) {
            value = suffix
            val crash = 33 / 0
        } else {
            value = suffix
        }
        return value
    }

    private companion object {
        /**
         * This value is XORed with table entries and with keyA and keyB, and the result is then
         * truncated to Int, Short or Byte. Only its low bits reach those results.
         */
        private const val KEY_MASK = -0x40E70C3738CCDDA6L

        private var keyBytes: ByteArray? = null
        private var seed = 0

        /**
         * Companion properties and init blocks run in textual order, so this block runs after
         * keyBytes and seed are initialized and overwrites both. It runs before the properties
         * declared below it.
         */
        init {
            initKeyBytes()
        }

        private var shortTable: ShortArray? = null
        /**
         * Round counters kept modulo 128 and rewritten throughout decodeString; each new value is
         * derived from the other counter.
         */
        private var opIndexA = 0
        private var opIndexB = 1
        /**
         * Shared by every TextEntry instance through the members above.
         */
        private var startIndex = 0
        private var stateIndex = 1
        /**
         * keyA is passed to the offset lookup, keyB to the length lookup, and tag to the builder
         * call.
         */
        private var keyA = 1095835913
        private var keyB = -952950254
        private var tag = 1551966471
        /**
         * Starts as an empty array rather than null, so checks such as table != null take their
         * table branches.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        /** Decodes an obfuscated string and stores it in [out] at index 0. */
        private fun decodeString(
            mask: Byte,
            shift: Short,
            builderArg: Int,
            offset: Int,
            lengthArg: Int,
            out: Array<Any?>
        ) {
            // Mutable cursor for decoding: index is the table position, text is the current
            // character, previous is the last character appended, and suffix counts characters.
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            val lengthKey = keyB
            // The length comes from the method cached under key 210189728, called with (lengthArg,
            // keyB). The offset lookup at 218 reuses the same cache key.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKey
                args[0] = lengthArg
                val values = ReflectionCache.values
                var method = values[210189728]
                if (method == null) {
                    val first = (android.os.Process.myPid() shr 22) + 103
                    val second = TextUtils.getTrimmedLength("") + 38
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val cls = ReflectionCache.loadClass(
                        first,
                        second,
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar()
                    ) as Class<*>
                    method = cls.getMethod("", Int::class.java, Int::class.java)
                    values[210189728] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Unwraps the exception thrown by reflection so callers see the invoked method's
                // own exception. If there is no cause, the wrapper itself is rethrown.
                throw e.cause ?: e
            }
            val wide: Boolean
            // A length of -1 selects wide mode, which reads the length from a table instead.
            if (length != -1) {
                wide = false
            } else {
                opIndexA = (opIndexB + 17) % 128
                wide = true
            }
            if (wide) {
                // Each byte is mapped through the method cached under key -1125455567 into a local
                // copy. byteTable itself is left unchanged.
                var table = byteTable
                if (table != null) {
                    opIndexB = (opIndexA + 93) % 128
                    val size = table.size
                    val copy = ByteArray(size)
                    var position = 0
                    while (position < size) {
                        val value = table[position]
                        val decoded = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val values = ReflectionCache.values
                            var method = values[-1125455567]
                            if (method == null) {
                                val first = 1819 - Drawable.resolveOpacity(0, 0)
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(
                                    first,
                                    34 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                    (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val names = arrayOfNulls<Any>(1)
                                // With count 0, buildMethodName allocates one byte holding 0 * 3 +
                                // 66 = 66 and returns without reading keyBytes.
                                buildMethodName(zero.toInt(), zero.toInt(), zero, names)
                                method = cls.getMethod(names[0] as String, Int::class.java)
                                values[-1125455567] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[position] = decoded
                        position++
                        opIndexB = (opIndexA + 61) % 128
                    }
                    table = copy
                }
                // A table index is obtained from (offset, keyA) through the same cached method as
                // the length lookup.
                if (table != null) {
                    val source = byteTable
                    val offsetKey = keyA
                    val index = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetKey
                        args[0] = offset
                        val values = ReflectionCache.values
                        var method = values[210189728]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 103,
                                (android.os.Process.myPid() shr 22) + 38,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            method = cls.getMethod("", Int::class.java, Int::class.java)
                            values[210189728] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The table byte XOR the mask is added to the masked keyB and truncated to a
                    // byte, so length lies in -128..127.
                    length = ((source!![index].toLong() xor KEY_MASK).toInt().toByte() +
                            (keyB.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![offset + (keyA.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK)
                        .toInt().toShort() + (keyB.toLong() xor KEY_MASK).toInt()).toShort().toInt()
                }
            }
            // A non-positive length skips decoding, and out receives an empty string.
            if (length > 0) {
                // In wide mode the start index gains 1. Later reads walk downward from this
                // position.
                result.index = offset + length - 2 + (keyA.toLong() xor KEY_MASK).toInt() + (if (wide) 1 else 0)
                val key = tag
                // The reflective builder receives (result, builderArg, tag, builder). The
                // result.text it leaves behind becomes the first character and seeds previous.
                val appended = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = key
                    args[1] = builderArg
                    args[0] = result
                    val values = ReflectionCache.values
                    var method = values[1462324301]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2856 - (ViewConfiguration.getTapTimeout() shr 16),
                            TextUtils.indexOf("", '0', 0, 0) + 39,
                            (63891 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>
                        // After init, seed is 151, so first is 1 and second is 0.
                        // buildMethodName(1, 0, 0) then yields a single byte of 1 * 3 + 66 = 69.
                        val first = (seed and 1).toByte()
                        val second = (first - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        buildMethodName(first.toInt(), second.toInt(), second, names)
                        val name = names[0] as String
                        method = cls.getMethod(name, Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                        values[1462324301] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(result.text)
                result.previous = result.text
                var decodedTable = byteTable
                if (decodedTable != null) {
                    opIndexA = (opIndexB + 19) % 128
                    val size = decodedTable.size
                    val copy = ByteArray(size)
                    for (position in 0 until size) {
                        copy[position] = (decodedTable[position].toLong() xor KEY_MASK).toInt().toByte()
                    }
                    decodedTable = copy
                }
                // hasTable fixes, for the whole loop, whether each character is read from
                // byteTable or from shortTable.
                val hasTable: Boolean
                if (decodedTable != null) {
                    opIndexA = (opIndexB + 71) % 128
                    hasTable = true
                } else {
                    opIndexB = (opIndexA + 99) % 128
                    hasTable = false
                }
                // The counter starts at 1 because one character is already appended, so the output
                // has length characters in total. For example, length 3 runs the loop for counter
                // values 1 and 2.
                result.suffix = 1
                while (result.suffix < length) {
                    var counter = (opIndexB + 5) % 128
                    opIndexA = counter
                    if (hasTable) {
                        counter += 71
                        opIndexB = counter % 128
                        val next: Int
                        // The parity of the round counter picks the formula. The odd branch adds
                        // ((value + shift) as a byte XOR mask) to the previous character's code,
                        // so each character is a delta from the one before it.
                        if (counter % 2 == 0) {
                            val source = byteTable
                            val position = result.index
                            // Shifting by 0 leaves index unchanged, so this branch does not move
                            // the read position.
                            result.index = position shr 0
                            val value = (source!![position] + KEY_MASK).toInt().toByte()
                            next = result.previous.code % ((value / shift).toByte().toInt() xor mask.toInt())
                        } else {
                            val value = (byteTable!![result.index--].toLong() xor KEY_MASK).toInt().toByte()
                            next = result.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())
                        }
                        result.text = next.toChar()
                    } else {
                        val value = (shortTable!![result.index--].toLong() xor KEY_MASK).toInt().toShort()
                        result.text = (result.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(result.text)
                    result.previous = result.text
                    result.suffix++
                }
            }
            // out[0] is written on every path that reaches this point.
            out[0] = builder.toString()
        }

        /** Builds a reflective method name from [keyBytes] and stores it in [out] at index 0. */
        private fun buildMethodName(start: Int, offset: Int, count: Byte, out: Array<Any?>) {
            val size = count * 4 + 1
            var position = 3 - offset * 2
            val source = keyBytes
            var value = start * 3 + 66
            val bytes = ByteArray(size)
            val last = size - 1
            val index: Int
            if (source == null) {
                value = -value + position
                index = 0
            } else {
                index = 0
            }
            var current = index
            while (true) {
                bytes[current] = value.toByte()
                if (current == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                current++
                value = -source!![position] + value
            }
        }

        /**
         * Sets keyBytes to an empty array and seed to 151, whose low bit 1 is read at 256.
         */
        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            seed = 151
        }
    }
}
