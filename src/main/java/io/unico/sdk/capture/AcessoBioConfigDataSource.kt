/*
 * Pairs a capture settings object with a list of names, exposing them through getters and giving
 * the pair its own equals, hashCode and toString. The companion keeps counters shared by all
 * instances, which many methods move forward modulo 128. It also holds two text helpers:
 * decodeString builds a short string from a byte table, and decryptChars uses such strings as
 * method names for reflective lookups cached in ReflectionCache. toString calls decryptChars to
 * produce the text placed before the settings and between the settings and the names.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Both constructor values stay private and are reached only through getSettings and getNames,
 * which return the held objects themselves.
 */
class AcessoBioConfigDataSource constructor(private val settingsValue: CaptureSettings, private val namesValue: List<String>) {
    /**
     * Everything here is static, so a call on one instance changes the counters that every other
     * instance reads.
     */
    private companion object {
        /**
         * Read by decodeString as the source of its deltas; the init block below sets it before
         * any helper runs.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed: Int = 244
        private var sequence: Int = 0
        private var sequenceMod: Int = 1
        private var listenerState: Int = 0
        private var faceState: Int = 1
        /**
         * Sent as the second argument, next to each character code, to the first reflective method
         * in decryptChars.
         */
        private var cameraKey: Int = -678669885

        init {
            decodeTable = byteArrayOf()
        }

        // Decodes an obfuscated string: shifts every char by the offset, passes it through
        // reflectively loaded helpers, then optionally rotates and reverses the result.
        // The decoded string is stored in result[0].
        private fun decryptChars(rotation: Int, length: Int, reverse: Boolean, value: String?, offset: Int, result: Array<Any?>) {
            val start = sequence + 51
            sequenceMod = start % 128
            if (start % 2 == 0) {
                val failure = 90 / 0
            }
            val chars = value?.toCharArray()
            // The same state object goes to the second reflective helper as both arguments, so
            // index, current char and rotation are shared between this loop and that helper.
            val state = CipherState()
            var output = CharArray(length)
            state.index = 0
            // The loop body never increments state.index itself, so the loop moves on only if the
            // helper invoked below changes it.
            while (state.index < length) {
                val index = state.index
                state.currentChar = chars!![index]
                // Adding an Int to a Char shifts its code, e.g. 'a' + 2 gives 'c'.
                output[index] = state.currentChar + offset
                val values = ReflectionCache.values
                val charValue: Char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cameraKey
                    args[0] = output[index].code
                    // The method is looked up by a fixed integer key; on a miss its class is
                    // loaded, its name is built by decodeString and it is stored, so later
                    // characters skip reflection.
                    var method = values[-1726857978]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1501 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 61,
                            AndroidCharacter.getMirror('0') + 12597
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (-first).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeString(first.toShort(), second, (second + 1).toShort(), nameHolder)
                        method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values.put(-1726857978, method)
                    }
                    // The reflective result must be a boxed Char, otherwise the cast fails.
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (error: Throwable) {
                    // Reflection wraps a thrown exception in InvocationTargetException; rethrowing
                    // the cause lets callers see the original exception.
                    throw error.cause ?: error
                }
                output[index] = charValue
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = values[2137376619]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            Color.alpha(0) + 2894,
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 39,
                            (ImageFormat.getBitsPerPixel(0) + 6953).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeString(first.toShort(), second, (second + 1).toShort(), nameHolder)
                        method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        values.put(2137376619, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                sequenceMod = (sequence + 35) % 128
            }
            // Rotates left by rotation places, e.g. length 5 and rotation 2 turn "abcde" into
            // "cdeab"; rotation must not exceed length or arraycopy throws.
            if (rotation > 0) {
                state.rotation = rotation
                val resultData = CharArray(length)
                System.arraycopy(output, 0, resultData, 0, length)
                // The first rotation chars of the copy move to the end of output.
                System.arraycopy(resultData, 0, output, length - state.rotation, state.rotation)
                // The remaining chars move to the front.
                System.arraycopy(resultData, state.rotation, output, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    sequenceMod = (sequence + 25) % 128
                    // Mirrors positions, so for length 4 index 0 takes output[3] and index 3 takes
                    // output[0].
                    reversed[index] = output[length - index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val values = ReflectionCache.values
                        var method = values[2137376619]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionCache.loadClass(
                                2895 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                39 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                ((ViewConfiguration.getTapTimeout() shr 16) + 6952).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeString(first.toShort(), second, (second + 1).toShort(), nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            values.put(2137376619, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                output = reversed
            }
            // Callers read the result from slot 0 of the holder array they passed in.
            result[0] = String(output)
        }

        // Builds a string from the decode table; every byte becomes one char.
        private fun decodeString(first: Short, position: Byte, count: Short, result: Array<Any?>) {
            // The first byte comes from first alone, e.g. first 3 gives 118.
            var value = first * 2 + 112
            var tableIndex = position + 4
            val table = decodeTable
            // Four bytes per count plus one, e.g. count 2 gives a 9-byte string.
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            if (table == null) {
                value = -value + tableIndex
            }
            while (true) {
                // toByte keeps only the low 8 bits, e.g. 300 becomes 44.
                bytes[index] = value.toByte()
                if (index == last) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                tableIndex++
                value = -table!![tableIndex] + value
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            listenerState = (faceState + 81) % 128
            return true
        }
        if (other !is AcessoBioConfigDataSource) {
            listenerState = (faceState + 109) % 128
            return false
        }
        // Settings are compared by reference, while names below use List equality, element by
        // element in order.
        if (settingsValue !== other.settingsValue) {
            return false
        }
        if (namesValue != other.namesValue) {
            listenerState = (faceState + 73) % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = faceState + 57
        listenerState = i % 128
        // Which formula runs depends on the parity of faceState + 57; the even branch is the usual
        // 31-multiplier combination of both values.
        val result = if (i % 2 != 0) {
            settingsValue.hashCode() shl 8 shr namesValue.hashCode()
        } else {
            settingsValue.hashCode() * 31 + namesValue.hashCode()
        }
        listenerState = (faceState + 91) % 128
        return result
    }

    fun getSettings(): CaptureSettings {
        val current = faceState
        val i = current + 23
        listenerState = i % 128
        if (i % 2 == 0) {
            val settings = settingsValue
            listenerState = (current + 123) % 128
            return settings
        }
        throw NullPointerException()
    }

    /**
     * Before returning the list, this advances faceState from listenerState and then listenerState
     * from the new faceState.
     */
    fun getNames(): List<String> {
        val l = listenerState + 119
        faceState = l % 128
        val names = namesValue
        listenerState = (faceState + 43) % 128
        return names
    }

    override fun toString(): String {
        // Rotation, length and offset come from platform values through shifts and sums rather
        // than literals.
        val firstRotation = 15 - KeyEvent.getModifierMetaStateMask().toByte()
        val firstLength = 25 - (KeyEvent.getMaxKeyCode() shr 16)
        val firstOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 122
        val firstHolder = arrayOfNulls<Any>(1)
        decryptChars(firstRotation, firstLength, false, "", firstOffset, firstHolder)
        // The cast to java.lang.String makes intern() callable, so equal fragments share one
        // pooled instance.
        val prefix = (firstHolder[0] as java.lang.String).intern()
        val settingsText = settingsValue.toString()
        val secondRotation = 13 - Color.alpha(0)
        val secondLength = View.MeasureSpec.getSize(0) + 14
        val secondOffset = 114 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val secondHolder = arrayOfNulls<Any>(1)
        decryptChars(secondRotation, secondLength, false, "", secondOffset, secondHolder)
        // The names list is appended through its own toString, giving bracketed, comma-separated
        // elements; the trailing empty string adds nothing.
        val text = prefix + settingsText + (secondHolder[0] as java.lang.String).intern() + namesValue + ""
        faceState = (listenerState + 73) % 128
        return text
    }
}
