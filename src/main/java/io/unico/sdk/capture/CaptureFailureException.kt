/*
 * A RuntimeException that keeps an optional message and integer code, compares and hashes by both,
 * and renders them in toString between two strings produced by the companion's decrypt. Its
 * getters, equals, hashCode and toString step the companion counters start and flowIndex modulo
 * 128; because those counters live in the companion, every instance shares them. decrypt runs 16
 * rounds per pair of chars with the key words key0 to key3, calling a round helper and a cursor
 * helper that are loaded by reflection and cached in ReflectionCache.values. decode builds the
 * helper names from encodedBytes, which the companion init sets first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

public class CaptureFailureException(message: String?, code: Int? = null) : RuntimeException(message) {
    /**
     * Backing values for the message and code getters; equals and hashCode read errorCode directly
     * rather than through its getter.
     */
    private val errorMessage: String? = message
    private val errorCode: Int? = code

    override val message: String?
        get() {
            // With flowIndex at its initial 1, next is 58, which is even, so the branch is
            // skipped, the stored message is returned and start is left at (1 + 3) % 128 = 4.
            val index = flowIndex
            val next = index + 57
            start = next % 128
            val result = errorMessage
            if (next % 2 != 0) {
                36 / 0
            }
            start = (index + 3) % 128
            return result
        }

    val code: Int?
        get() {
            // From the initial flowIndex of 1, next is 74, which is even, so errorCode is
            // returned.
            val index = flowIndex
            start = (index + 11) % 128
            val result = errorCode
            val next = index + 73
            start = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

    /**
     * The same instance is equal at once. Otherwise only another CaptureFailureException with an
     * equal message, read through the getter, and an equal errorCode matches, and any other type
     * gives false.
     */
    public override fun equals(other: Any?): Boolean {
        val step = flowIndex + 45
        val index = step % 128
        start = index
        if (this !== other) {
            if (other is CaptureFailureException) {
                if (message != other.message) {
                    start = (flowIndex + 91) % 128
                    return false
                }
                if (errorCode != other.errorCode) {
                    flowIndex = (start + 21) % 128
                    return false
                }
                return true
            }
            return false
        }
        flowIndex = (index + 55) % 128
        return true
    }

    /**
     * Combines the parts as messageHash * 31 + codeHash, using 0 for a null part; a null message
     * with code 5 gives 0 * 31 + 5 = 5. Objects that are equal get equal hashes, since both
     * methods read the same message and errorCode.
     */
    public override fun hashCode(): Int {
        val currentMessage = message
        var codeHash = 0
        val messageHash: Int
        if (currentMessage == null) {
            start = (flowIndex + 111) % 128
            messageHash = 0
        } else {
            messageHash = message.hashCode()
        }
        val result = messageHash * 31
        val currentCode = errorCode
        if (currentCode != null) {
            codeHash = currentCode.hashCode()
            flowIndex = (start + 115) % 128
        } else {
            start = (flowIndex + 21) % 128
        }
        return result + codeHash
    }

    /**
     * Concatenates the first decoded part, the message, the second decoded part and the code; a
     * null message or code shows as the text null.
     */
    override fun toString(): String {
        val firstLength = 28 - View.resolveSize(0, 0)
        val firstOut = arrayOfNulls<Any>(1)
        decrypt("", firstLength, firstOut)
        val firstPart = (firstOut[0] as String).intern()
        val currentMessage = message
        val secondLength = 7 - KeyEvent.keyCodeFromString("")
        val secondOut = arrayOfNulls<Any>(1)
        decrypt("", secondLength, secondOut)
        val result = firstPart + currentMessage + (secondOut[0] as String).intern() + errorCode + ""
        start = (flowIndex + 13) % 128
        return result
    }

    companion object {
        // Counters driving the opaque branch checks
        private var spareIndex: Int = 0
        private var nextIndex: Int = 1
        /**
         * start and flowIndex are stepped by the instance methods, while nextIndex and spareIndex
         * are stepped only by decrypt.
         */
        private var start: Int = 0
        private var flowIndex: Int = 1

        // Key words of the string cipher
        private var key0: Char = '\u665e'
        /**
         * key1 and key3 enter the rounds unchanged, while key0 and key2 are first xored with a
         * fixed 64-bit constant and cut to 16 bits.
         */
        private var key1: Char = '\u12d4'
        private var key2: Char = '\u900f'
        private var key3: Char = '\u7a3d'

        /**
         * Byte table that decode reads from; it is set by getEncodedBytes during the companion
         * init.
         */
        private var encodedBytes: ByteArray? = null

        private var seedValue: Int = 0

        // Decodes an obfuscated string in 16-round blocks of two chars; the round steps are looked up by reflection
        @JvmStatic
        private fun decrypt(strings: String?, second: Int, out: Array<Any?>) {
            val step = nextIndex + 121
            spareIndex = step % 128
            val chars: CharArray?
            if (strings != null) {
                val check = spareIndex + 39
                nextIndex = check % 128
                if (check % 2 == 0) {
                    strings.toCharArray()
                    throw NullPointerException()
                }
                chars = strings.toCharArray()
            } else {
                chars = null
            }
            val cursor = CipherState()
            // chars!! throws NullPointerException when strings was null; otherwise the output is
            // as long as the input.
            val result = CharArray(chars!!.size)
            cursor.index = 0
            val block = CharArray(2)
            // Each block reads two chars, so an odd-length input reads past the end on its last
            // block.
            while (cursor.index < chars.size) {
                var position = cursor.index
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, in Int
                // arithmetic.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = block[1]
                    // The new high char comes from the round helper, given the old high char, the
                    // xor of low char plus sum with the shifted low char plus the derived key2
                    // word, the low char shifted right by 5, and key3.
                    val mixHigh = (block[0].code + sum) xor
                            ((block[0].code shl 4) + (key2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftHigh = block[0].code ushr 5
                    val values = ReflectionCache.values
                    val roundHigh = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key3.code
                        args[2] = shiftHigh
                        args[1] = mixHigh
                        args[0] = high.code
                        // The round helper is cached under -1908366260, the same key
                        // CaptureFlagsProvider uses, so whichever decrypt runs first fills the
                        // entry for both.
                        var method = values[-1908366260]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                3013 - (android.os.Process.myPid() shr 22),
                                45 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val b = 0.toByte()
                            val b1 = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decode(b.toInt(), b1, b1.toShort(), nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(name, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[1] = roundHigh
                    val low = block[0]
                    // The low char is then updated the same way from the new high char, using the
                    // derived key0 word and key1.
                    val mixLow = (block[1].code + sum) xor
                            ((block[1].code shl 4) + (key0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftLow = block[1].code ushr 5
                    val roundLow = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key1.code
                        args[2] = shiftLow
                        args[1] = mixLow
                        args[0] = low.code
                        var method = values[-1908366260]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                3013 - TextUtils.getOffsetBefore("", 0),
                                45 - Color.red(0),
                                ExpandableListView.getPackedPositionType(0L).toChar()
                            ) as Class<*>
                            val b = 0.toByte()
                            val b1 = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decode(b.toInt(), b1, b1.toShort(), nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(name, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = roundLow
                    sum -= 40503
                }
                val target = cursor.index
                // The decoded pair is written back at the block's own position.
                result[target] = block[0]
                result[target + 1] = block[1]
                // Advances the cursor through a reflected helper
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val values = ReflectionCache.values
                    var method = values[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            211 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 45,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps the first second chars of the decoded text; a larger second throws
            // StringIndexOutOfBoundsException.
            out[0] = String(result, 0, second)
        }

        // Builds a method name from the encoded byte table
        private fun decode(first: Int, ss: Byte, ss2: Short, out: Array<Any?>) {
            // index is incremented before each read, so source bytes are taken from 4 - first * 2
            // onward, and each one is added to the running value to form the next byte.
            var index = 3 - first * 2
            var value = ss2 * 4 + 103
            val source = encodedBytes
            // Both calls pass ss = 0, so size is 1, the loop returns after the first byte, and
            // encodedBytes is never indexed.
            val size = ss * 3 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (source == null) {
                value = index + value
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same low 8 bits.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val current = source!![index]
                position = next
                value = current + value
            }
        }

        @JvmStatic
        internal fun getEncodedBytes() {
            // Called from the companion init, so encodedBytes is set before decode can run.
            seedValue = 160
            encodedBytes = byteArrayOf()
        }

        /**
         * Property initializers run first in declaration order, so after getEncodedBytes this
         * block writes the same counter and key values those fields already hold.
         */
        init {
            getEncodedBytes()

            spareIndex = 0
            nextIndex = 1
            start = 0
            flowIndex = 1
            key0 = '\u665e'
            key1 = '\u12d4'
            key2 = '\u900f'
            key3 = '\u7a3d'
        }
    }

}
