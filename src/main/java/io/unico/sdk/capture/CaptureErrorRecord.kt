/*
 * Holds a throwable together with the item it belongs to, optional further items, a time, a
 * session id and a label, and compares and hashes all six fields. Its toString interleaves those
 * fields with separator strings built at call time by two companion functions. decryptString
 * slices a mapped key char array and then mixes, rotates, reverses and shifts it; decryptChunk
 * runs char pairs through sixteen rounds. Both functions resolve their helper methods by
 * reflection through ReflectionCache.loadClass, take some method names from deriveString, and
 * cache each Method in ReflectionCache.values under a fixed integer key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.util.Date

/**
 * Record of a throwable together with its related items.
 *
 * @property cause The recorded throwable
 * @property texture The item the record belongs to
 * @property frames Further items, if any
 * @property timestamp Time of the record, by default the time it was created
 * @property sessionId By default the throwable's message, or empty if it has none
 * @property label By default the throwable's hash code
 */
data class CaptureErrorRecord private constructor(
    val cause: Throwable,
    val texture: RecordItem,
    val frames: List<RecordItem>? = null,
    val timestamp: Date = Date(),
    @JvmField var sessionId: String = cause.message ?: "",
    val label: String = cause.hashCode().toString()
) {

    companion object {

        /**
         * decryptChunk uses keyThree and keyOne inside the shifted term of its rounds, and passes
         * keyFour and keyTwo to the reflected round method.
         */
        private var keyOne = '\uca23'
        private var keyTwo = '\ub2c7'
        private var keyThree = '\u3ed1'
        private var keyFour = '\u0f3f'

        /**
         * Read by deriveString, which needs it whenever a name is longer than one byte.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0

        private fun initKeys() {
            keyBytes = ByteArray(0)
            keyOffset = 146
        }

        /**
         * The key chars that decryptString maps and slices.
         */
        private var sourceChars: CharArray = CharArray(0)

        /**
         * Runs after every property initializer above it. initKeys fills keyBytes and keyOffset,
         * and the key chars are then assigned the same values again.
         */
        init {
            initKeys()
            sourceChars = CharArray(0)
            keyOne = '\uca23'
            keyTwo = '\ub2c7'
            keyThree = '\u3ed1'
            keyFour = '\u0f3f'
        }

        /**
         * Reads params[0] to params[3] as chunkStart, chunkSize, shiftValue and rotateAmount, so
         * params needs at least four entries. It maps the source chars, copies chunkSize of them
         * from chunkStart, chain-mixes them when encoded is given, rotates left by rotateAmount,
         * reverses them if asked, and lowers each by shiftValue before writing the string to
         * output[0].
         */
        private fun decryptString(encoded: String?, params: IntArray, reverse: Boolean, output: Array<Any?>) {
            val encodedBytes: ByteArray? = encoded?.toByteArray(charset(""))
            val indexHolder = IndexHolder()
            val chunkStart = params[0]
            val chunkSize = params[1]
            val shiftValue = params[2]
            val rotateAmount = params[3]

            // Pass every source char through a reflectively resolved method (cached in ReflectionCache.values)
            var source = sourceChars
            // Each char is replaced by what a cached one-int reflected method returns. The mapped
            // copy, not sourceChars itself, is sliced below, so the companion's key is left
            // unchanged.
            if (source.isNotEmpty()) {
                val temp = CharArray(source.size)
                for (i in temp.indices) {
                    val sourceChar = source[i]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(sourceChar.code)
                        val values = ReflectionCache.values
                        var method = values[183929420]
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val type = ReflectionCache.loadClass(
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 1047,
                                KeyEvent.getModifierMetaStateMask().toByte() + 61,
                                (7349 - Color.alpha(0)).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            // deriveString(0, 0, -1) yields the method name, and a first argument
                            // of 0 makes that name one byte long.
                            deriveString(0, 0, -1, nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values.put(183929420, method)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    temp[i] = charValue
                }
                source = temp
            }

            // Extract chunk from source
            var workBuffer = CharArray(chunkSize)
            // chunkStart + chunkSize must not exceed the source length, or System.arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(source, chunkStart, workBuffer, 0, chunkSize)

            // Combine each char with the previous result; the encoded byte picks the method used
            if (encodedBytes != null) {
                val mixedBuffer = CharArray(chunkSize)
                indexHolder.index = 0
                var prevChar = '\u0000'
                while (true) {
                    val index = indexHolder.index
                    if (index >= chunkSize) {
                        workBuffer = mixedBuffer
                        break
                    }
                    if (encodedBytes[index].toInt() == 1) {
                        val current = workBuffer[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(current.code, prevChar.code)
                            val values = ReflectionCache.values
                            var method = values[-1886657437]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    963 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    43 - Color.blue(0),
                                    (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                deriveString(0, 1, -1, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(nameOut[0] as String, intType, intType)
                                values.put(-1886657437, method)
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixedBuffer[index] = charValue
                    } else {
                        val current = workBuffer[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(current.code, prevChar.code)
                            val values = ReflectionCache.values
                            var method = values[1583391445]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    ExpandableListView.getPackedPositionType(0L) + 2970,
                                    MotionEvent.axisFromString("") + 44,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                deriveString(0, 2, -1, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(nameOut[0] as String, intType, intType)
                                values.put(1583391445, method)
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixedBuffer[index] = charValue
                    }
                    // Read at indexHolder.index before the step below moves it, so prevChar is the
                    // char just written.
                    prevChar = mixedBuffer[indexHolder.index]

                    // The index is advanced by a reflectively resolved method
                    try {
                        // indexHolder is passed as both arguments and this is the loop's only
                        // advance. mixedBuffer replaces workBuffer only once the index reaches
                        // chunkSize.
                        val args = arrayOf<Any?>(indexHolder, indexHolder)
                        val values = ReflectionCache.values
                        var method = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                141 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 35,
                                ExpandableListView.getPackedPositionType(0L).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Rotate the buffer
            if (rotateAmount > 0) {
                // This is a left rotation. For example, "abcde" rotated by 2 becomes "cdeab": the
                // first 2 chars move to the end and the remaining 3 move to the front.
                val tempBuffer = CharArray(chunkSize)
                System.arraycopy(workBuffer, 0, tempBuffer, 0, chunkSize)
                val remaining = chunkSize - rotateAmount
                System.arraycopy(tempBuffer, 0, workBuffer, remaining, rotateAmount)
                System.arraycopy(tempBuffer, rotateAmount, workBuffer, 0, remaining)
            }

            // Reverse if needed
            if (reverse) {
                // Continuing the example, "cdeab" reversed becomes "baedc".
                val reversedBuffer = CharArray(chunkSize)
                for (i in 0 until chunkSize) {
                    reversedBuffer[i] = workBuffer[chunkSize - i - 1]
                }
                workBuffer = reversedBuffer
            }

            // Final shift adjustment
            if (shiftValue > 0) {
                for (i in 0 until chunkSize) {
                    // params[2] is shiftValue. Int.toChar keeps the low 16 bits, so a char code
                    // below the shift wraps around instead of going negative.
                    workBuffer[i] = (workBuffer[i].code - params[2]).toChar()
                }
            }

            output[0] = String(workBuffer)
        }

        /**
         * Takes encoded two chars at a time and writes each transformed pair back at the position
         * it came from. output[0] keeps only the first length chars, so length must not exceed the
         * input size. Each step reads i and i + 1, so encoded needs an even length.
         */
        private fun decryptChunk(encoded: String?, length: Int, output: Array<Any?>) {
            val encodedChars: CharArray = encoded!!.toCharArray()
            val positionHolder = CipherState()
            val workBuffer = CharArray(encodedChars.size)
            positionHolder.position = 0
            val pairBuffer = CharArray(2)

            while (true) {
                val i = positionHolder.position
                if (i >= encodedChars.size) {
                    output[0] = String(workBuffer, 0, length)
                    return
                }
                pairBuffer[0] = encodedChars[i]
                pairBuffer[1] = encodedChars[i + 1]

                // 16 rounds, each half updated from the other through a reflectively resolved method
                var roundKey = 0xe330
                // roundKey starts at 0xe330 and drops by 0x9e37 after each round, so round 1 uses
                // 0xe330 - 0x9e37 = 0x44f9 and later rounds go negative as plain Int values.
                for (round in 0 until 16) {
                    val values = ReflectionCache.values

                    val rightHalf = pairBuffer[1]
                    // The right half is updated from the left. The reflected four-int method
                    // receives (left + roundKey) xor ((left shl 4) plus the low 16 bits of
                    // keyThree xor the constant), together with left ushr 5 and keyFour.
                    val mixed1 = (pairBuffer[0].code + roundKey) xor
                        ((pairBuffer[0].code shl 4) + (keyThree.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val mixed2 = pairBuffer[0].code ushr 5
                    val newRight: Char
                    try {
                        val args = arrayOf<Any?>(rightHalf.code, mixed1, mixed2, keyFour.code)
                        var method = values[-1908366260]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionChild(0L) + 3014,
                                45 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (android.os.Process.myPid() shr 22).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            deriveString(0, 7, -1, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pairBuffer[1] = newRight

                    // The left half is then updated from the new right half, using keyOne and
                    // keyTwo in place of keyThree and keyFour; both updates share the Method
                    // cached under -1908366260.
                    val leftHalf = pairBuffer[0]
                    val mixed3 = (pairBuffer[1].code + roundKey) xor
                        ((pairBuffer[1].code shl 4) + (keyOne.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val mixed4 = pairBuffer[1].code ushr 5
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any?>(leftHalf.code, mixed3, mixed4, keyTwo.code)
                        var method = values[-1908366260]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 3014,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 45,
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            deriveString(0, 7, -1, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pairBuffer[0] = newLeft

                    roundKey -= 0x9e37
                }

                // The pair is stored before the reflected step below moves position.
                val position = positionHolder.position
                workBuffer[position] = pairBuffer[0]
                workBuffer[position + 1] = pairBuffer[1]

                // The position is advanced by a reflectively resolved method
                try {
                    // positionHolder is passed as both arguments. This is the only code that moves
                    // position, so the loop ends only when this step takes position to or past the
                    // input length.
                    val args = arrayOf<Any?>(positionHolder, positionHolder)
                    val values = ReflectionCache.values
                    var method = values[-1606477812]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val minVolume = AudioTrack.getMinVolume()
                        val minVolume1 = AudioTrack.getMinVolume()
                        method = (ReflectionCache.loadClass(
                            212 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 45,
                            (56463 - (if (minVolume1 > 0.0f) 1 else if (minVolume1 == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Writes a string of 1 - delta1 * 4 bytes, read as ISO-8859-1 so that each byte becomes
         * one char. The first byte is 110 - delta2, and each later byte adds keyBytes[base + 5],
         * then keyBytes[base + 6], and so on. Every call shown passes delta1 = 0 and so gets a
         * one-byte result.
         */
        private fun deriveString(delta1: Short, delta2: Short, base: Int, output: Array<Any?>) {
            // Builds a string whose bytes are running sums over keyBytes
            val keyBuf = keyBytes
            val resultSize = 1 - (delta1 * 4)
            var accumulator = 110 - delta2
            var readPos = base + 4
            val freqBuffer = ByteArray(resultSize)
            var writePos = 0

            // Without key bytes the start value is offset by the result size
            if (keyBuf == null) {
                // For a one-byte result resultSize - 1 is 0, so this offset changes nothing in the
                // calls shown.
                accumulator += resultSize - 1
            }

            // Build string from bytes with accumulation
            while (writePos < resultSize) {
                freqBuffer[writePos] = accumulator.toByte()
                readPos += 1
                writePos += 1
                if (writePos >= resultSize) break
                accumulator = keyBuf!![readPos] + accumulator
            }
            output[0] = String(freqBuffer, Charsets.ISO_8859_1)
        }

        /**
         * A static entry point that returns the label of the CaptureErrorRecord held in output[0].
         * The three int arguments are not read, and any other value in output[0] makes the cast
         * throw ClassCastException.
         */
        @JvmStatic
        fun labelOf(output: Array<Any?>, dummy1: Int, dummy2: Int, dummy3: Int): Any = (output[0] as CaptureErrorRecord).label
    }

    /**
     * timestamp and label take part, so two records of the same throwable created in different
     * milliseconds compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureErrorRecord) return false

        if (cause != other.cause) return false
        if (texture != other.texture) return false
        if (frames != other.frames) return false
        if (timestamp != other.timestamp) return false
        if (sessionId != other.sessionId) return false
        if (label != other.label) return false

        return true
    }

    /**
     * Uses the same six fields as equals, with null frames counting as 0, so equal records hash
     * equally. sessionId is a var, so changing it after the record has been placed in a hash-based
     * collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = cause.hashCode()
        result = 31 * result + texture.hashCode()
        result = 31 * result + (frames?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    /**
     * Alternates six interned separators with the fields in declaration order: cause, texture,
     * frames, timestamp, sessionId and label. decryptString builds the 1st, 3rd and 5th
     * separators, reversing only the first two; decryptChunk builds the others.
     */
    override fun toString(): String {
        val xorOut = arrayOfNulls<Any>(1)
        decryptString("", intArrayOf(), true, xorOut)
        val intern1 = (xorOut[0] as String).intern()
        val part2 = cause.toString()

        val threadTime = SystemClock.currentThreadTimeMillis()
        val chunkOut = arrayOfNulls<Any>(1)
        // The kept length is 5 plus the sign of (threadTime + 1), so any thread time of 0 or more
        // keeps 6 chars.
        decryptChunk("", (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 5, chunkOut)
        val intern2 = (chunkOut[0] as String).intern()
        val part3 = texture.toString()

        val xorOut2 = arrayOfNulls<Any>(1)
        decryptString("", intArrayOf(), true, xorOut2)
        val intern3 = (xorOut2[0] as String).intern()
        // frames may be null, in which case Kotlin's nullable toString gives "null" instead of
        // throwing.
        val part4 = frames.toString()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val chunkOut2 = arrayOfNulls<Any>(1)
        // The kept length is 13 minus the sign of elapsedRealtime, so any positive uptime keeps 12
        // chars.
        decryptChunk("", 13 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1), chunkOut2)
        val intern4 = (chunkOut2[0] as String).intern()
        val part5 = timestamp.toString()

        val xorOut3 = arrayOfNulls<Any>(1)
        decryptString("", intArrayOf(), false, xorOut3)
        val intern5 = (xorOut3[0] as String).intern()
        val part6 = sessionId

        val chunkOut3 = arrayOfNulls<Any>(1)
        // The kept length is 5 whenever the key repeat delay is below 65536 ms, because the shift
        // by 16 then gives 0.
        decryptChunk("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 5, chunkOut3)
        val intern6 = (chunkOut3[0] as String).intern()
        val part7 = label

        return intern1 + part2 + intern2 + part3 + intern3 + part4 + intern4 + part5 + intern5 + part6 + intern6 + part7 + ""
    }
}
