/*
 * EncodedPair is a value holder for two strings. equals and hashCode cover both fields, and
 * toString places a prefix text and a separator text around them, both produced at run time by the
 * companion's decode. decode processes its input two chars at a time through 16 rounds; each round
 * replaces the second char and then the first by calling a four-int static method loaded by
 * reflection. After each pair it calls a second reflective method with the shared CipherState.
 * Method lookups are stored in ReflectionCache.values under fixed keys and reused by later calls.
 * The companion init fills nameBytes before decode can reach decodeName, which reads it.
 */
package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

class EncodedPair(
    private val first: String,

    private val second: String

) {
    /**
     * Two pairs are equal only when both first and second match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is EncodedPair) return false;

        val that = other as EncodedPair

        if (first != that.first) return false;
        if (second != that.second) return false;

        return true
    }

    /**
     * This uses the usual 31-multiplier combination and matches equals: the hash is 31 *
     * first.hashCode() + second.hashCode().
     */
    override fun hashCode(): Int {
        var result = first.hashCode()
        result = 31 * result + second.hashCode()
        return result
    }

    fun firstValue(): String = first
    fun secondValue(): String = second

    /**
     * The output is prefix + first + separator + second. TextUtils.getOffsetBefore("", 0) is 0, so
     * the prefix is decoded with length 12. TextUtils.indexOf("", '0') is -1, so the separator is
     * decoded with length 5.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decode("", TextUtils.getOffsetBefore("", 0) + 12, prefix)
        val prefixText = (prefix[0] as String).intern()
        val separator = arrayOfNulls<Any>(1)
        decode("", TextUtils.indexOf("", '0') + 6, separator)
        return prefixText + first + (separator[0] as String).intern() + second + ""
    }

    companion object {
        /**
         * These are round constants for decode. The two mix keys are XORed with a fixed long and
         * narrowed to a char before being added. The two pass keys go straight to the round method
         * as its fourth argument.
         */
        private val leftMixKey = '\uc6a9'
        private val leftPassKey = '\u84ef'
        private val rightMixKey = '\u9b80'
        private val rightPassKey = '\u8b1a'

        /**
         * decodeName reads this table; initNameTable sets it during companion initialisation.
         */
        private var nameBytes: ByteArray? = null

        private var nameSeed = 0

        /**
         * This runs when the companion is first loaded, so nameBytes is non-null before any decode
         * call reaches decodeName.
         */
        init {
            initNameTable()
        }

        @JvmStatic
        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 181
        }

        // Block cipher over char pairs; the round function and the per-pair step
        // are looked up reflectively and cached.
        @JvmStatic
        private fun decode(s: String?, length: Int, out: Array<Any?>) {
            val chars = s?.toCharArray() as CharArray
            // The loop body never changes state.index itself. Only the reflective call at the end
            // of each pair, which receives state, can move it forward.
            val state = CipherState()
            val result = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            while (state.index < chars.size) {
                pair[0] = chars[state.index]
                pair[1] = chars[state.index + 1]
                // sum starts at 58224 and drops by 40503 after each round, so round r uses 58224 -
                // 40503*r. Round 1 uses 17721, and from round 2 on the value is negative (round 2
                // uses -22782).
                var sum = 58224
                for (round in 0 until 16) {
                    val right = pair[1]
                    // The new second char depends on the current first char: (first + sum) XOR
                    // ((first shl 4) + the narrowed mix key). That value is passed along with
                    // first ushr 5 and the pass key.
                    val rightMixed = (pair[0].code + sum) xor
                            ((pair[0].code shl 4) + (rightMixKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val rightShifted = pair[0].code ushr 5
                    val rightKey = rightPassKey
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = rightKey.code
                        args[2] = rightShifted
                        args[1] = rightMixed
                        args[0] = right.code
                        // Both half-rounds use the same cache key. The method is therefore looked
                        // up once and then read from ReflectionCache.values on every later round.
                        var method = ReflectionCache.values[-1908366260]
                        if (method == null) {
                            // MeasureSpec.getSize(0) is 0, and indexOf on an empty string is -1,
                            // so the first argument is 3013 and the third is char 0.
                            val cls = ReflectionCache.loadClass(View.MeasureSpec.getSize(0) + 3013,
                                    45 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    (TextUtils.indexOf("", '0') + 1).toChar()) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toShort(), (zero - 1).toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String,
                                    Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionCache.values[-1908366260] = method
                        }
                        pair[1] = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method. Rethrowing the
                        // cause passes the round method's own exception to the caller.
                        throw th.cause ?: th
                    }
                    val left = pair[0]
                    // This mirrors the first half-round: the new first char is built from the
                    // just-updated second char and the left-hand keys.
                    val leftMixed = (pair[1].code + sum) xor
                            ((pair[1].code shl 4) + (leftMixKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val leftShifted = pair[1].code ushr 5
                    val leftKey = leftPassKey
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = leftKey.code
                        args[2] = leftShifted
                        args[1] = leftMixed
                        args[0] = left.code
                        var method = ReflectionCache.values[-1908366260]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(((Process.getThreadPriority(0) + 20) shr 6) + 3013,
                                    45 - (ViewConfiguration.getTapTimeout() shr 16),
                                    TextUtils.getOffsetAfter("", 0).toChar()) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toShort(), (zero - 1).toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String,
                                    Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionCache.values[-1908366260] = method
                        }
                        pair[0] = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    sum -= 40503
                }
                // Output chars keep the same positions as the input pair they came from.
                result[state.index] = pair[0]
                result[state.index + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectionCache.values[-1606477812]
                    if (method == null) {
                        val classId = 210 - TextUtils.indexOf("", '0', 0, 0)
                        val classGroup = 44 - TextUtils.indexOf("", '0', 0, 0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(classId, classGroup,
                                (56464 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[-1606477812] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            // Only the first length chars of the result are kept, so length must not exceed the
            // input length.
            out[0] = String(result, 0, length)
        }

        @JvmStatic
        private fun decodeName(base: Int, count: Short, start: Short, out: Array<Any?>) {
            // Builds a string of 1 - 3*count ISO-8859-1 bytes. The first byte is 103 - 4*base, or
            // last - index when nameBytes is null. Each later byte is the previous one minus the
            // next nameBytes entry, read from index start + 5 onward.
            var value = 103 - base * 4
            var index = start + 4
            val size = 1 - count * 3
            val table = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            if (table == null) {
                value = last + -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val b = table!![index]
                position++
                value += -b
            }
        }
    }
}
