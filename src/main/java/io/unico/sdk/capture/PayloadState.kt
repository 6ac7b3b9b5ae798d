/*
 * Holds an optional Payload together with a boolean flag, and compares and hashes by both values.
 * toString builds its text from two strings decoded at run time, placed around the payload text
 * and the flag. The companion's decodeString offsets each input char and passes it through a
 * static method found by reflection, then may rotate and reverse the buffer. Each reflective
 * lookup resolves a class and a method name once and stores the Method in ReflectionCache.values
 * under a fixed key, so later calls reuse it. unpackString supplies those method names as
 * ISO-8859-1 bytes.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class PayloadState {
    private var file: Payload? = null
    private var flag = false
    val fileValue: Payload?
        get() = file

    override fun hashCode(): Int {
        // A null file adds 0, because Kotlin's hashCode on a nullable receiver returns 0 for null.
        // The flag adds 1 only when set, so states that equals treats as equal also hash alike.
        return 31 * file.hashCode() + if (flag) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayloadState) return false
        if (file != other.file) return false
        return flag == other.flag
    }

    override fun toString(): String {
        // decodeString returns its string through a one-slot array, so each piece is read back
        // from index 0 after the call.
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getPressedStateDuration() shr 16) + 13,
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 23,
            true,
            "",
            239 - View.resolveSize(0, 0),
            prefixHolder
        )
        val prefix = (prefixHolder[0] as String).intern()
        val fileText = file.toString()
        val separatorHolder = arrayOfNulls<Any>(1)
        decodeString(
            5 - TextUtils.lastIndexOf("", '0', 0, 0),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 12,
            true,
            "",
            TextUtils.getOffsetAfter("", 0) + 231,
            separatorHolder
        )
        // The output is the prefix, the payload text ("null" when there is no payload), the
        // separator, and then true or false for the flag.
        return prefix + fileText + (separatorHolder[0] as String).intern() + flag + ""
    }

    companion object {
        private val stringKey: Int
        private val encodedStrings: ByteArray?
        private var seedValue: Int

        init {
            stringKey = 61
            encodedStrings = byteArrayOf()
            seedValue = -678669992
        }

        /**
         * Builds count*2+1 bytes. The first byte is a key derived from skip, and each later byte
         * adds the next encoded entry, read from index shift+5 onward, to the running key. With
         * count 0, as both callers pass, the output is a single byte and the loop breaks before it
         * reads any entry.
         */
        private fun unpackString(shift: Short, count: Byte, skip: Byte, dest: Array<Any?>) {
            var key = 114 - skip * 2
            val encoded = encodedStrings
            val encodedLength = count * 2 + 1
            var shiftValue = shift + 4
            val decodedBytes = ByteArray(encodedLength)
            var index = -1
            val validIndex = encodedLength - 1
            if (encoded == null) {
                key = validIndex + shiftValue
                index = -1
            }
            while (true) {
                index++
                decodedBytes[index] = key.toByte()
                if (index == validIndex) break
                shiftValue++
                key += encoded!![shiftValue]
            }
            // Each byte becomes one char with a zero high byte
            dest[0] = String(decodedBytes, Charsets.ISO_8859_1)
        }

        // Looks up the char transform reflectively, caching the resolved method
        private fun transformChar(value: Char, seed: Int): Char {
            try {
                val cache = ReflectionCache.values
                // On a miss, the class and a name from unpackString (skip 0) are resolved to a
                // method that takes two ints, and that method is then stored under this key. The
                // method is invoked statically with the char code and the seed, and its result is
                // cast to Char.
                var method: Any? = cache[-1726857978]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        1501 - ImageFormat.getBitsPerPixel(0),
                        (ViewConfiguration.getTapTimeout() shr 16) + 61,
                        (12693 - AndroidCharacter.getMirror('0').code).toChar()
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    unpackString(-1, 0, 0, nameHolder)
                    method = type.getMethod(
                        nameHolder[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1726857978] = method
                }
                return (method as Method).invoke(null, value.code, seed) as Char
            } catch (e: Throwable) {
                // Reflective calls wrap what the target throws, so the cause is rethrown when
                // present and callers see the original exception.
                throw e.cause ?: e
            }
        }

        // Moves the decode state to the next position through a reflectively resolved method
        private fun advanceIndex(counter: CipherState) {
            try {
                val cache = ReflectionCache.values
                // Uses the same caching as transformChar under its own key. skip 1 selects a
                // different name, and the method takes two Object parameters; the counter is
                // passed as both arguments.
                var method: Any? = cache[2137376619]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        2894 - View.MeasureSpec.getMode(0),
                        KeyEvent.getDeadChar(0, 0) + 39,
                        (6952 - TextUtils.getTrimmedLength("")).toChar()
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    unpackString(-1, 0, 1, nameHolder)
                    method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache[2137376619] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Writes length chars into result[0]. Each input char is offset by keyOffset and passed
         * through transformChar with the shared seedValue. A positive xorKey then rotates the
         * buffer left, and shouldFlipBits reverses it. input must hold at least length chars and
         * xorKey must not exceed length, or indexing or copying throws.
         */
        private fun decodeString(
            xorKey: Int,
            length: Int,
            shouldFlipBits: Boolean,
            input: String?,
            keyOffset: Int,
            result: Array<Any?>
        ) {
            val inputChars = input?.toCharArray()
            val counter = CipherState()
            val decodedChars = CharArray(length)
            counter.index = 0
            // Only advanceIndex changes counter.index inside this loop, so the loop ends only if
            // that call moves the index forward.
            while (counter.index < length) {
                counter.value = inputChars!![counter.index]
                decodedChars[counter.index] = (keyOffset + counter.value.code).toChar()
                decodedChars[counter.index] = transformChar(decodedChars[counter.index], seedValue)
                advanceIndex(counter)
            }
            // Rotates left by xorKey. For example, with length 5 and xorKey 2, abcde becomes
            // cdeab: the first two chars go to the end and the rest move to the front.
            if (xorKey > 0) {
                counter.shift = xorKey
                val tempBuffer = CharArray(length)
                System.arraycopy(decodedChars, 0, tempBuffer, 0, length)
                System.arraycopy(
                    tempBuffer,
                    0,
                    decodedChars,
                    length - counter.shift,
                    counter.shift
                )
                System.arraycopy(
                    tempBuffer,
                    counter.shift,
                    decodedChars,
                    0,
                    length - counter.shift
                )
            }
            // Reverses the char order, with index i taking the char at length-1-i. For example,
            // cdeab becomes baedc.
            if (shouldFlipBits) {
                val flippedBuffer = CharArray(length)
                counter.index = 0
                while (counter.index < length) {
                    flippedBuffer[counter.index] = decodedChars[length - counter.index - 1]
                    advanceIndex(counter)
                }
                result[0] = String(flippedBuffer)
            } else {
                result[0] = String(decodedChars)
            }
        }
    }
}
