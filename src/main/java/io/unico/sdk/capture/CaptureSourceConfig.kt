/*
 * Holds a session id, a capture source and capture info behind getters whose results depend on two
 * counters that every instance shares through the private companion. Each getter, equals, hashCode
 * and toString adds a constant to one counter and stores the result mod 128 in the other. The
 * getters, hashCode and toString return only on one parity of those counters and throw
 * NullPointerException otherwise. toString joins the three values with labels produced by decode,
 * which is a pair substitution over a key table whose char mappings and index lookups are
 * reflective methods cached in ReflectionCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureSourceConfig(
    private val sessionIdValue: String,
    private val attributionSourceValue: CaptureSource,
    private val applicationInfoValue: CaptureInfo
) {
    /**
     * Returns the id only when stateIndex + 59 is odd, that is when stateIndex is even, and stores
     * that sum mod 128 in stateCount; from stateIndex 0 the sum is 59, so the id is returned and
     * stateCount becomes 59.
     */
    val sessionId: String
        get() {
            val next = stateIndex + 59
            stateCount = next % 128
            if (next % 2 != 0) {
                return sessionIdValue
            }
            throw NullPointerException()
        }

    val attributionSource: CaptureSource
        get() {
            // The two checks test stateIndex + 27 and stateIndex + 105, which are odd for the same
            // stateIndex values, so the source is returned exactly when stateIndex is even;
            // stateCount ends as (stateIndex + 105) mod 128.
            var index = stateIndex
            val next = index + 27
            stateCount = next % 128
            if (next % 2 != 0) {
                index += 105
                stateCount = index % 128
                if (index % 2 != 0) {
                    return attributionSourceValue
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

    val applicationInfo: CaptureInfo
        get() {
            // Works like sessionId with 37 in place of 59: the info is returned when stateIndex is
            // even.
            val next = stateIndex + 37
            stateCount = next % 128
            if (next % 2 != 0) {
                return applicationInfoValue
            }
            throw NullPointerException()
        }

    /**
     * Equality needs an equal session id and the very same source and info objects, compared with
     * ===, so two configs holding equal but distinct CaptureSource instances are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is CaptureSourceConfig) {
                return false
            }
            val config = other
            if (sessionIdValue == config.sessionIdValue) {
                if (attributionSourceValue !== config.attributionSourceValue) {
                    val next = stateIndex + 59
                    stateCount = next % 128
                    return false
                }
                return applicationInfoValue === config.applicationInfoValue
            }
            val next = stateCount + 31
            stateIndex = next % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // When stateCount is odd, i is even, so the hash is the usual 31-based combination of the
        // three parts, and the final check (stateCount + 97 is even) lets it return. From
        // stateCount 1, for example, i is 20 and stateIndex ends at 98. Configs that are equal
        // share the same source and info objects, so their hash codes agree.
        val i = stateCount + 19
        stateIndex = i % 128
        val result = if (i % 2 == 0) {
            (sessionIdValue.hashCode() * 31 + attributionSourceValue.hashCode()) * 31 +
                applicationInfoValue.hashCode()
        } else {
            (sessionIdValue.hashCode() - 38 - attributionSourceValue.hashCode() - 85) ushr
                applicationInfoValue.hashCode()
        }
        val next = stateCount + 97
        stateIndex = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // Each of the three labels is decoded into a one-slot out array and interned before it is
        // joined with the values.
        val prefixOut = arrayOfNulls<Any>(1)
        decode(
            20 - View.MeasureSpec.makeMeasureSpec(0, 0),
            "",
            (56 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
            prefixOut
        )
        val intern = (prefixOut[0] as String).intern()
        val str = sessionIdValue

        val nanoTime = SystemClock.elapsedRealtimeNanos()
        val nanoSign = if (nanoTime < 0L) -1 else if (nanoTime == 0L) 0 else 1
        val secondOut = arrayOfNulls<Any>(1)
        decode(nanoSign + 8, "", (93 - View.combineMeasuredStates(0, 0)).toByte(), secondOut)
        val intern2 = (secondOut[0] as String).intern()
        val str2 = attributionSourceValue.toString()

        val elapsed = SystemClock.elapsedRealtime()
        val elapsedSign = if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1
        val thirdOut = arrayOfNulls<Any>(1)
        decode(TextUtils.getCapsMode("", 0, 0) + 11, "", (elapsedSign + 90).toByte(), thirdOut)
        val intern3 = (thirdOut[0] as String).intern()

        val text = buildString {
            append(intern)
            append(str)
            append(intern2)
            append(str2)
            append(intern3)
            // applicationInfoValue is appended through its own toString, as attributionSourceValue
            // is above.
            append(applicationInfoValue)
            append("")
        }
        // Returns only when stateCount is odd, as in hashCode, and in that case sets stateIndex to
        // the even value (stateCount + 39) mod 128.
        val next = stateCount + 39
        stateIndex = next % 128
        if (next % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    private companion object {
        /**
         * stateCount starts odd and stateIndex even. Every write sets one of them to the other
         * plus an odd constant mod 128, and 128 is even. So, with calls made one at a time,
         * stateCount stays odd and stateIndex stays even, and every parity check in this class
         * takes its returning branch.
         */
        private var stateCount: Int = 1
        private var encodedSeed: Int = 241
        private var callIndex: Int = 1
        private var stateIndex: Int = 0
        /**
         * keyChar, mapped through the same char method as the table, gives the grid width that
         * turns row and column pairs into table indices.
         */
        private var keyChar: Char = '\u8abc'
        private var keyChars: CharArray = charArrayOf()
        private var callCounter: Int = 0
        private var encodedBytes: ByteArray? = ByteArray(0)

        // Decodes a string with a pair substitution over the key table; the helper
        // methods are looked up reflectively and cached.
        private fun decode(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
            // source is dereferenced whenever length is at least 1, so a null encoded string is
            // accepted only with length 0.
            val source = encoded?.toCharArray()
            val state = CipherState()
            var table = keyChars
            try {
                val mapped = CharArray(table.size)
                // Every key char is first mapped through the int-to-char method cached under
                // 461659303. The second lookup below uses the same key, so its loader runs only if
                // this loop did not already store the method.
                for (index in table.indices) {
                    val cache = ReflectionCache.values
                    var mapper = cache[461659303]
                    if (mapper == null) {
                        val holder = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 2012,
                            43 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (Process.myPid() shr 22).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed, seed.toShort(), (seed - 1).toByte(), nameOut)
                        mapper = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[461659303] = mapper
                    }
                    mapped[index] = (mapper as Method).invoke(null, table[index].code) as Char
                }
                table = mapped

                val cache = ReflectionCache.values
                var mapper = cache[461659303]
                if (mapper == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val holder = ReflectionCache.loadClass(
                        2012 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                        43 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        KeyEvent.getDeadChar(0, 0).toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed, seed.toShort(), (seed - 1).toByte(), nameOut)
                    mapper = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[461659303] = mapper
                }
                val gridWidth = ((mapper as Method).invoke(null, keyChar.code) as Char).code

                val result = CharArray(length)
                val pairEnd: Int
                // An odd length leaves the last char unpaired, and it is only lowered by shift;
                // length 5, for example, pairs positions 0-1 and 2-3 and shifts position 4 alone.
                if (length % 2 != 0) {
                    callIndex = (callCounter + 73) % 128
                    pairEnd = length - 1
                    result[pairEnd] = (source!![pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }
                if (pairEnd > 1) {
                    state.position = 0
                    while (true) {
                        var position = state.position
                        if (position >= pairEnd) {
                            break
                        }
                        callIndex = (callCounter + 103) % 128
                        val first = source!![position]
                        state.firstChar = first
                        val second = source[position + 1]
                        state.secondChar = second
                        // A pair of equal chars is not substituted; each of its chars is just
                        // lowered by shift.
                        if (first == second) {
                            result[position] = (first.code - shift).toChar()
                            position++
                            result[position] = (second.code - shift).toChar()
                        } else {
                            val values = ReflectionCache.values
                            var locator = values[-597457912]
                            if (locator == null) {
                                val holder = ReflectionCache.loadClass(
                                    ViewConfiguration.getPressedStateDuration() shr 16,
                                    79 - AndroidCharacter.getMirror('0').code,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                val types = arrayOf<Class<*>?>(
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType
                                )
                                locator = holder.getMethod("", *types)
                                values[-597457912] = locator
                            }
                            // The int result is compared with state.secondColumn; equal values
                            // send the pair down the shared-column branch.
                            val column = (locator as Method).invoke(
                                null,
                                state, state, gridWidth,
                                state, state, gridWidth,
                                state, state, gridWidth,
                                state, state, gridWidth,
                                state
                            ) as Int
                            val secondColumn = state.secondColumn
                            if (column == secondColumn) {
                                var indexer = values[-1904893869]
                                if (indexer == null) {
                                    val holder = ReflectionCache.loadClass(
                                        175 - TextUtils.indexOf("", "", 0),
                                        36 - (ViewConfiguration.getScrollBarSize() shr 8),
                                        Color.alpha(0).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val objectType = Any::class.java
                                    val types = arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType,
                                        objectType, objectType, intType, intType,
                                        objectType, intType, objectType
                                    )
                                    indexer = holder.getMethod("", *types)
                                    values[-1904893869] = indexer
                                }
                                val firstIndex = (indexer as Method).invoke(
                                    null,
                                    state, state, gridWidth, gridWidth,
                                    state, state, gridWidth, gridWidth,
                                    state, gridWidth, state
                                ) as Int
                                // In the shared-column case, the first char's index comes from the
                                // indexer and the second from secondRow * gridWidth +
                                // secondColumn, so row 2, column 3 with width 5 gives index 13.
                                val secondIndex = state.secondRow * gridWidth + state.secondColumn
                                val current = state.position
                                result[current] = table[firstIndex]
                                result[current + 1] = table[secondIndex]
                                callIndex = (callCounter + 61) % 128
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                if (firstRow == secondRow) {
                                    // In the same-row case, both columns move one to the left with
                                    // wrap-around through (column + gridWidth - 1) mod gridWidth,
                                    // so column 0 with width 5 becomes 4.
                                    state.firstColumn = (state.firstColumn + gridWidth - 1) % gridWidth
                                    val firstColumn = state.firstColumn
                                    state.secondColumn = (secondColumn + gridWidth - 1) % gridWidth
                                    val shiftedColumn = state.secondColumn
                                    val current = state.position
                                    result[current] = table[firstRow * gridWidth + firstColumn]
                                    result[current + 1] = table[secondRow * gridWidth + shiftedColumn]
                                } else {
                                    // When both rows and columns differ, each char keeps its own
                                    // row and takes the other char's column, so (1,0) and (3,4)
                                    // with width 5 yield indices 1*5+4 = 9 and 3*5+0 = 15.
                                    val secondIndex = secondRow * gridWidth + state.firstColumn
                                    val current = state.position
                                    result[current] = table[firstRow * gridWidth + secondColumn]
                                    result[current + 1] = table[secondIndex]
                                    callIndex = (callCounter + 51) % 128
                                }
                            }
                        }
                        // Pairs are consumed two positions at a time, and pairEnd is always even,
                        // so position + 1 stays inside the source.
                        state.position += 2
                    }
                }
                // callIndex and callCounter feed only each other and decide no branch in this
                // method.
                callCounter = (callIndex + 61) % 128
                for (index in 0 until length) {
                    // Every output char, including unpaired chars and equal-pair chars, is finally
                    // XORed with 0x359a.
                    result[index] = (result[index].code xor 0x359a).toChar()
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                // Reflection failures are rethrown as their cause, which unwraps exceptions thrown
                // inside the invoked methods.
                throw e.cause ?: e
            }
        }

        private fun decodeName(seed: Byte, count: Short, offset: Byte, out: Array<Any?>) {
            // The name has 1 - count * 4 chars, so count 0 gives one char and reads no byte. The
            // first char is seed * 2 + 100, and each next one adds an encodedBytes entry at an
            // index that starts just after offset + 4. When encodedBytes is null, the first value
            // becomes size + index instead.
            val size = 1 - count * 4
            var index = offset + 4
            val bytes = encodedBytes
            var value = seed * 2 + 100
            val result = ByteArray(size)
            var position = 0
            if (bytes == null) {
                value = size + index
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                if (next == size) {
                    // Each byte becomes the char with the same low eight bits.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value += bytes!![index]
                position = next
            }
        }
    }
}
