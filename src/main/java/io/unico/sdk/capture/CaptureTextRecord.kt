/*
 * Holds two texts, a Long and a last text. Equality compares all four, and toString prints them
 * between four labels that decryptString produces on each call. decryptString decodes character
 * pairs against charTable: it first converts each table char and encodedWidth through a reflected
 * method. It then picks output chars by the row and column positions found in a CipherState.
 * decodeKey supplies that reflected method's name from keyBytes, and the companion's counters are
 * shared by every instance and advanced modulo 128 by each method call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class CaptureTextRecord(
    private val firstText: String,
    private val secondText: String,
    private val numericValue: Long,
    private var lastText: String
) {
    /**
     * Compares the four fields in declaration order and stops at the first difference. Any object
     * that is not a CaptureTextRecord, including null, counts as unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val counter = start + 77
            startNext = counter % 128
            if (counter % 2 != 0) {
                return true
            }
            throw NullPointerException()
        }
        if (other is CaptureTextRecord) {
            if (firstText != other.firstText) {
                val counter = start + 113
                startNext = counter % 128
                return false
            }
            if (secondText != other.secondText) {
                return false
            }
            if (numericValue != other.numericValue) {
                val counter = startNext + 21
                start = counter % 128
                return false
            }
            if (lastText != other.lastText) {
                val counter = startNext + 45
                start = counter % 128
                return false
            }
            return true
        }
        val counter = startNext + 23
        start = counter % 128
        return false
    }

    /**
     * When the counter sum is even, the hash uses the usual 31-multiplier form. For example, if
     * every field hash is 1, the result is ((1*31+1)*31+1)*31+1 = 30784.
     */
    override fun hashCode(): Int {
        val counter = startNext + 29
        start = counter % 128
        return (if (counter % 2 == 0) {
            ((firstText.hashCode() * 31 + secondText.hashCode()) * 31 + numericValue.hashCode()) * 31
        } else {
            ((firstText.hashCode() shl 116 shl secondText.hashCode()) * 14) ushr numericValue.hashCode() ushr 95
        }) + lastText.hashCode()
    }

    /**
     * Returns firstText while advancing the shared counters twice: first from start into
     * startNext, then from that value back into start.
     */
    fun getFirstText(): String {
        val counter = start + 125
        val next = counter % 128
        startNext = next
        val text = this.firstText
        val nextCounter = next + 51
        start = nextCounter % 128
        if (nextCounter % 2 == 0) {
            return text
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Each of the four labels is decoded with a length and shift computed from platform calls. The
     * labels are interned and placed before firstText, secondText, numericValue and lastText, in
     * that order.
     */
    override fun toString(): String {
        val firstLength = 21 - (ViewConfiguration.getTapTimeout() shr 16)
        val firstShift = (34 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte()
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstLength, "", firstShift, firstOut)
        val firstSegment = (firstOut[0] as java.lang.String).intern()
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume sets the second label's length: a value of 0.0 gives 12,
        // and a positive value gives 13.
        val secondLength = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 12
        val secondShift = (Color.argb(0, 0, 0, 0) + 14).toByte()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondLength, "", secondShift, secondOut)
        val secondSegment = (secondOut[0] as java.lang.String).intern()
        val thirdLength = 20 - TextUtils.indexOf("", '0')
        val thirdShift = ((ViewConfiguration.getTouchSlop() shr 8) + 87).toByte()
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdLength, "", thirdShift, thirdOut)
        val thirdSegment = (thirdOut[0] as java.lang.String).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The sign of the thread time sets the fourth label's length; any thread time of 0 or more
        // gives 11 - 1 = 10 chars.
        val fourthLength = 11 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val fourthShift = ((ViewConfiguration.getTapTimeout() shr 16) + 66).toByte()
        val fourthOut = arrayOfNulls<Any>(1)
        decryptString(fourthLength, "", fourthShift, fourthOut)
        // numericValue is appended in its decimal Long form by string concatenation.
        val text = (firstSegment + firstText + secondSegment + secondText + thirdSegment
                + numericValue + (fourthOut[0] as java.lang.String).intern() + lastText + "")
        val counter = start + 9
        startNext = counter % 128
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return text
    }

    companion object {
        /**
         * Byte source for decodeKey, which reads it only for names longer than one byte.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        private val seed = 202
        /**
         * indexA/indexB and start/startNext are static counters rewritten as sums modulo 128. They
         * are shared by all instances and carry no record data.
         */
        private var indexA = 0
        private var indexB = 1
        private var start = 0
        private var startNext = 1
        /**
         * charTable is the encoded lookup grid. decryptString decodes a local copy of it on each
         * call and never writes the decoded chars back.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * The same reflected one-int method turns encodedWidth into width, the row length of the
         * grid.
         */
        private var encodedWidth = '\u8abf'

        /**
         * Decodes [input] pair by pair against the decoded character table and stores the result in out[0].
         */
        private fun decryptString(count: Int, input: String?, shift: Byte, out: Array<Any?>) {
            val counter = indexA + 103
            indexB = counter % 128
            val source: CharArray?
            if (input != null) {
                source = input.toCharArray()
                val nextCounter = indexA + 67
                indexB = nextCounter % 128
            } else {
                source = null
            }
            // state holds the current pair and the row and column fields that are read back after
            // the reflected calls.
            val state = CipherState()
            var table = charTable
            // With a null charTable this pass is skipped, and any later table!! lookup throws.
            if (table != null) {
                val length = table.size
                val decodedTable = CharArray(length)
                for (index in 0 until length) {
                    val decodedChar = try {
                        val args = arrayOf<Any?>(table[index].code)
                        val values = ReflectionCache.values
                        // The method is looked up once and cached under a single key in
                        // ReflectionCache.values. Its name comes from decodeKey, and the width
                        // lookup below reuses the same key.
                        var method = values[461659303]
                        if (method == null) {
                            val classOffset = TextUtils.indexOf("", '0') + 2012
                            val classLength = 43 - KeyEvent.keyCodeFromString("")
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loadedClass = ReflectionCache.loadClass(
                                classOffset, classLength,
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar()
                            ) as Class<*>
                            val keyByte: Byte = 0
                            val keyByteCopy = keyByte
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKey(keyByte, keyByteCopy, keyByteCopy.toInt(), nameOut)
                            method = loadedClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values.put(461659303, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException so the target's own exception
                        // propagates, as with the other reflected calls.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decodedChar
                }
                table = decodedTable
            }
            val width = try {
                val args = arrayOf<Any?>(encodedWidth.code)
                val values = ReflectionCache.values
                var method = values[461659303]
                if (method == null) {
                    val loadedClass = ReflectionCache.loadClass(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2011,
                        Color.argb(0, 0, 0, 0) + 43,
                        View.combineMeasuredStates(0, 0).toChar()
                    ) as Class<*>
                    val keyByte: Byte = 0
                    val keyByteCopy = keyByte
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeKey(keyByte, keyByteCopy, keyByteCopy.toInt(), nameOut)
                    method = loadedClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    values.put(461659303, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // result holds exactly count chars, so count must not exceed the input length.
            val result = CharArray(count)
            val pairLength: Int
            // An odd count leaves one trailing char, which is decoded alone by subtracting shift,
            // while the pair loop covers count - 1 chars. For example, count 21 gives 10 pairs
            // plus index 20.
            if (count % 2 != 0) {
                val nextCounter = indexA + 9
                indexB = nextCounter % 128
                pairLength = count - 1
                result[pairLength] = (source!![pairLength].code - shift).toChar()
            } else {
                pairLength = count
            }
            // Pairs are processed only when the pair range holds at least two chars.
            if (pairLength > 1) {
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= pairLength) {
                        break
                    }
                    val loopCounter = indexA + 115
                    indexB = loopCounter % 128
                    if (loopCounter % 2 == 0) {
                        state.firstChar = source!![position]
                        state.secondChar = source[position shl 0]
                    } else {
                        state.firstChar = source!![position]
                        state.secondChar = source[position + 1]
                    }
                    // A pair of equal chars bypasses the grid: both chars are shifted down by
                    // shift, the same way as the odd trailing char.
                    if (state.firstChar == state.secondChar) {
                        result[position] = (state.firstChar.code - shift).toChar()
                        val nextPosition = position + 1
                        result[nextPosition] = (state.secondChar.code - shift).toChar()
                    } else {
                        val values = ReflectionCache.values
                        // This call receives state and width in a fixed pattern and returns a
                        // column value, which is compared with state.firstColumn; the rows and
                        // columns are then read from state.
                        val columnMatch = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var method = values[-597457912]
                            if (method == null) {
                                val loadedClass = ReflectionCache.loadClass(
                                    Gravity.getAbsoluteGravity(0, 0),
                                    Drawable.resolveOpacity(0, 0) + 31,
                                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                                ) as Class<*>
                                // The parameter types must mirror the argument order: objects at
                                // 0, 1, 3, 4, 6, 7, 9, 10 and 12, and ints at 2, 5, 8 and 11.
                                // Otherwise getMethod fails with NoSuchMethodException.
                                val types = arrayOfNulls<Class<*>>(13)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                types[2] = intType
                                types[3] = Any::class.java
                                types[4] = Any::class.java
                                types[5] = intType
                                types[6] = Any::class.java
                                types[7] = Any::class.java
                                types[8] = intType
                                types[9] = Any::class.java
                                types[10] = Any::class.java
                                types[11] = intType
                                types[12] = Any::class.java
                                method = loadedClass.getMethod("", *types)
                                values.put(-597457912, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val firstColumn = state.firstColumn
                        // When the columns differ, either the same-row rule or the different-row
                        // rule picks the output chars.
                        if (columnMatch != firstColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one step left with wrap-around, and each
                            // char takes the other's shifted column. With width 5, column 0
                            // becomes (0 + 5 - 1) % 5 = 4.
                            if (firstRow == secondRow) {
                                state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                                val shiftedSecondColumn = state.secondColumn
                                state.firstColumn = (firstColumn + width.code - 1) % width.code
                                val shiftedFirstColumn = state.firstColumn
                                val target = state.position
                                result[target] = table!![firstRow * width.code + shiftedSecondColumn]
                                result[target + 1] = table!![secondRow * width.code + shiftedFirstColumn]
                            } else {
                                // Different rows: each output char is read at its own row and
                                // column, indexed as row * width + column.
                                val secondIndex = secondRow * width.code + state.secondColumn
                                val target = state.position
                                result[target] = table!![firstRow * width.code + firstColumn]
                                result[target + 1] = table!![secondIndex]
                            }
                        } else {
                            // Matching column: the first char comes from an index that a second
                            // reflected call computes, and the second char from secondRow and
                            // firstColumn.
                            val nextCounter = indexB + 25
                            indexA = nextCounter % 128
                            val lookupIndex = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var method = values[-1904893869]
                                if (method == null) {
                                    val classOffset = 175 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                    val scrollFriction = ViewConfiguration.getScrollFriction()
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val loadedClass = ReflectionCache.loadClass(
                                        classOffset,
                                        37 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                        (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                                    ) as Class<*>
                                    // These types must mirror the eleven arguments: ints at 2, 3,
                                    // 6, 7 and 9, and objects everywhere else.
                                    val types = arrayOfNulls<Class<*>>(11)
                                    types[0] = Any::class.java
                                    types[1] = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    types[2] = intType
                                    types[3] = intType
                                    types[4] = Any::class.java
                                    types[5] = Any::class.java
                                    types[6] = intType
                                    types[7] = intType
                                    types[8] = Any::class.java
                                    types[9] = intType
                                    types[10] = Any::class.java
                                    method = loadedClass.getMethod("", *types)
                                    values.put(-1904893869, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.firstColumn
                            val target = state.position
                            result[target] = table!![lookupIndex]
                            result[target + 1] = table!![secondIndex]
                        }
                    }
                    // Every branch fills exactly two chars, so the position advances by one pair.
                    state.position += 2
                }
            }
            // Finally, every output char, including the odd trailing one, is XORed with a fixed
            // 16-bit value; applying the same XOR twice restores a char.
            for (index in 0 until count) {
                result[index] = (result[index].code xor 13722).toChar()
            }
            out[0] = String(result)
        }

        /**
         * Builds a method name from [keyBytes] and stores it in out[0].
         */
        private fun decodeKey(offsetSeed: Byte, valueSeed: Byte, lengthSeed: Int, out: Array<Any?>) {
            // Builds 1 - lengthSeed * 3 bytes as a running sum that starts at valueSeed * 4 + 100
            // and adds keyBytes[position], first reading index 4 - offsetSeed * 4. With all seeds
            // at 0, as here, the length is 1, so only the starting byte is written.
            val length: Int = 1 - lengthSeed * 3
            var position: Int = 3 - offsetSeed * 4
            val source = keyBytes
            var value = valueSeed * 4 + 100
            val bytes = ByteArray(length)
            var index = -1
            val lastIndex = length - 1
            // A null keyBytes works only for one-byte names; a longer name reaches source!! and
            // throws.
            if (source == null) {
                value += lastIndex
                index = -1
            }
            while (true) {
                index++
                position++
                bytes[index] = value.toByte()
                if (index == lastIndex) {
                    // The String(bytes, hibyte) constructor with hibyte 0 maps each byte b to the
                    // char (b and 0xFF).
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                } else {
                    value = source!![position] + value
                }
            }
        }
    }
}
