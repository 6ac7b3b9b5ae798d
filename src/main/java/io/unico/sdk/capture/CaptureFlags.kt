/*
 * Holds two nullable Boolean flags with value-based equality and hashing, and builds its text form
 * from pieces produced by a reflective two-char block decryptor in the companion object. The
 * companion's init block runs init0 before the other companion properties are initialised, filling
 * keyBytes and keyBase. equals, hashCode and toString update the shared counters flagA and flagB
 * modulo 128 on various paths. decryptString resolves its round function and cursor step through
 * ReflectionCache, caching each resolved Method under a fixed int key so the lookup runs once per
 * key.
 */
package io.unico.sdk.capture

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Both flags are public mutable fields, so equality and hash can change after an instance is
 * placed in a hashed collection.
 */
class CaptureFlags private constructor(
        @JvmField var firstFlag: Boolean?,
        @JvmField var secondFlag: Boolean?) {

    /**
     * The no-argument form starts both flags at false rather than null.
     */
    constructor() : this(false, false)

    /**
     * Flags are compared with Kotlin's null-aware !=, so two null flags count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = flagA + 9
            flagB = step % 128
            return true
        }
        if (other !is CaptureFlags) {
            val step = flagA + 111
            flagB = step % 128
            return step % 2 == 0
        }
        // A mismatch on firstFlag returns before secondFlag is read.
        if (firstFlag != other.firstFlag) {
            return false
        }
        if (secondFlag != other.secondFlag) {
            val step = flagB + 97
            flagA = step % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The flags are copied into locals so each null check and hashCode call act on one read of
        // the field.
        val first = firstFlag
        val firstHash: Int
        // A null first flag contributes 0.
        if (first == null) {
            firstHash = 0
        } else {
            firstHash = first.hashCode()
            val step = flagB + 113
            flagA = step % 128
        }
        val second = secondFlag
        val secondHash: Int
        if (second != null) {
            secondHash = second.hashCode()
        } else {
            val step = flagA + 51
            flagB = step % 128
            // A null second flag contributes 1 or 0 depending on the parity of the counter step.
            secondHash = if (step % 2 == 0) 1 else 0
        }
        // Combines as firstHash * 31 + secondHash; for true and false that is 1231 * 31 + 1237 =
        // 39398.
        val result = firstHash * 31 + secondHash
        val step = flagB + 41
        flagA = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // resolveSizeAndState(0, 0, 0) returns the size 0 here, so 25 chars are requested.
        val prefixLength = 25 - View.resolveSizeAndState(0, 0, 0)
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString("", prefixLength, prefixOut)
        // Interning makes repeated calls share one String instance.
        val prefix = (prefixOut[0] as String).intern()
        val first = firstFlag.toString()
        val separatorLength = 12 - TextUtils.indexOf("", "")
        val separatorOut = arrayOfNulls<Any>(1)
        decryptString("", separatorLength, separatorOut)
        // The text is prefix, first flag, separator and second flag in that order.
        val text = prefix + first + (separatorOut[0] as String).intern() + secondFlag + ""
        val step = flagB + 117
        flagA = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {
        /**
         * decodeString reads this array as successive byte deltas.
         */
        private var keyBytes: ByteArray? = null
        private var keyBase: Int = 0

        /**
         * This block sits before the other property initialisers, so init0 runs first in
         * declaration order.
         */
        init {
            init0()
        }

        private var stepCounter: Int = 0
        private var nextStep: Int = 1
        private var flagA: Int = 0
        private var flagB: Int = 1
        /**
         * keyCharA and keyCharC are XORed with a 64-bit constant and cut to 16 bits before use;
         * keyCharB and keyCharD are passed as they are.
         */
        private var keyCharA: Char = '\ue299'
        private var keyCharB: Char = '\ua0ee'
        private var keyCharC: Char = '\u6aa8'
        private var keyCharD: Char = '\u087c'

        /**
         * Decrypts [s] two chars at a time with a 16-round block cipher whose round
         * function is resolved reflectively, and stores the first [i] chars in objArr[0].
         */
        private fun decryptString(s: String?, i: Int, objArr: Array<Any?>) {
            val chars: CharArray?
            if (s != null) {
                val step = stepCounter + 79
                nextStep = step % 128
                chars = s.toCharArray()
            } else {
                chars = null
            }
            val cursor = CipherState()
            // Each pass reads position and position + 1, so the input needs an even length.
            val result = CharArray(chars!!.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < chars.size) {
                val position = cursor.index
                var step = stepCounter + 93
                nextStep = step % 128
                block[0] = chars[position]
                block[1] = chars[position + 1]
                // sum starts at 58224 and drops by 40503 each round: 17721 after the first round,
                // -22782 after the second, kept as an Int without wrapping.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    step = stepCounter + 99
                    nextStep = step % 128
                    val right = block[1]
                    // The left half is shifted, offset by sum and mixed with a round key; the
                    // result goes as an argument to a static method that yields the new right
                    // half.
                    val leftMix = (block[0].code + sum) xor
                            ((block[0].code shl 4) + (keyCharC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val leftShift = block[0].code ushr 5
                    val roundKeyD = keyCharD
                    val values = ReflectionCache.values
                    val rightValue: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = roundKeyD.code
                        args[2] = leftShift
                        args[1] = leftMix
                        args[0] = right.code
                        // On a cache miss the class comes from ReflectionCache.loadClass and the
                        // method name from decodeString, and a static method taking four ints is
                        // looked up.
                        var method = values[-1908366260]
                        if (method == null) {
                            val classId = View.MeasureSpec.getMode(0) + 3013
                            val nameLength = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 45
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(classId,
                                    nameLength,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(0, 0.toByte(), 0, nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        rightValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // The cause is rethrown so an exception raised inside the invoked method
                        // surfaces instead of its reflective wrapper.
                        throw e.cause ?: e
                    }
                    // The new right half feeds straight into the left-half step below, so the two
                    // updates must stay in this order.
                    block[1] = rightValue
                    val left = block[0]
                    val rightMix = (block[1].code + sum) xor
                            ((block[1].code shl 4) + (keyCharA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val rightShift = block[1].code ushr 5
                    val roundKeyB = keyCharB
                    val leftValue: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = roundKeyB.code
                        args[2] = rightShift
                        args[1] = rightMix
                        args[0] = left.code
                        // This uses the same cache key as the right-half call, so after the first
                        // lookup both halves invoke one Method.
                        var method = values[-1908366260]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(3013
                                    - ExpandableListView.getPackedPositionGroup(0L),
                                    Process.getGidForName("") + 46,
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(0, 0.toByte(), 0, nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        leftValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = leftValue
                    sum -= 40503
                    round++
                }
                // The pair is written at the current index before the cursor is moved.
                val target = cursor.index
                result[target] = block[0]
                result[target + 1] = block[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val values = ReflectionCache.values
                    // The loop ends only once this call moves cursor.index to or past chars.size.
                    var method = values[-1606477812]
                    if (method == null) {
                        val classId = 211 - TextUtils.indexOf("", "")
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(classId,
                                46 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                ((KeyEvent.getMaxKeyCode() shr 16) + 56463).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    // advances the cursor to the next block
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                step = stepCounter + 23
                nextStep = step % 128
            }
            // Only the first i chars are kept, so i must not exceed the input length.
            val str = String(result, 0, i)
            val step = nextStep + 91
            stepCounter = step % 128
            // The string is returned through objArr[0], as with decodeString.
            if (step % 2 == 0) {
                objArr[0] = str
                return
            }
            throw NullPointerException()
        }

        /**
         * Builds i * 4 + 1 bytes: the first is 103 - i1 * 2, and each later one adds
         * keyBytes[index] with index starting at 4 - b * 2. The callers pass i = 0, so one byte is
         * written and the table is never read.
         */
        private fun decodeString(i: Int, b: Byte, i1: Int, objArr: Array<Any?>) {
            val bytes = keyBytes
            val length = i * 4 + 1
            var index = 4 - b * 2
            var value = 103 - i1 * 2
            val out = ByteArray(length)
            var pos: Int
            if (bytes == null) {
                // A null table moves the start index up by one and adds length to the first value.
                index++
                pos = 0
                value = length + value
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == length) {
                    // each byte becomes the char with the same low eight bits
                    objArr[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                // The table must hold index + length - 2 entries or this read goes out of range.
                val delta = bytes!![index]
                index++
                pos = next
                value = delta + value
            }
        }

        @JvmStatic
        fun init0() {
            keyBytes = byteArrayOf()
            keyBase = 80
        }
    }
}
