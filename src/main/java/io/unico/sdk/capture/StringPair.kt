/*
 * StringPair holds two mutable strings and compares, hashes and prints them by value. Its toString
 * joins the two fields with a prefix and a separator that decodeString builds at run time.
 * decodeString runs 16-round Feistel decryption over pairs of ints, with a key array passed
 * through a method looked up by reflection. decodeName builds those method names from the byte
 * table. Every method also advances the companion counters flagA/flagB or counterA/counterB modulo
 * 128 as a side effect that never changes its result.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * The constructor is private, so callers use the no-arg constructor and then assign first and
 * second through the public JvmField fields.
 */
class StringPair private constructor(
    @JvmField var first: String,
    @JvmField var second: String
) {
    constructor() : this("", "")

    /**
     * Equality is by value: same reference, then type, then first and second by String equality.
     * The flag updates on the way out do not affect the returned value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StringPair) {
            val step = flagB + 125
            flagA = step % 128
            return false
        }
        if (first == other.first) {
            if (second == other.second) {
                return true
            }
            val step = flagA + 113
            flagB = step % 128
        }
        return false
    }

    override fun hashCode(): Int {
        val step = flagB + 53
        flagA = step % 128
        return if (step % 2 != 0) {
            first.hashCode() * 52 - second.hashCode()
        } else {
            first.hashCode() * 31 + second.hashCode()
        }
    }

    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        // Drawable.resolveOpacity(0, 0) returns 0 because both arguments are equal, so the prefix
        // length is 27 characters.
        decodeString(intArrayOf(), Drawable.resolveOpacity(0, 0) + 27, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val firstValue = first
        val separatorOut = arrayOfNulls<Any>(1)
        // The separator length is 10 whenever the pressed-state duration is below 65536 ms,
        // because shifting it right by 16 then gives 0.
        decodeString(intArrayOf(), (ViewConfiguration.getPressedStateDuration() shr 16) + 10, separatorOut)
        // The result is the prefix, first, the separator, second, and a closing parenthesis, in
        // that order.
        val text = prefix + firstValue + (separatorOut[0] as String).intern() + second + ")"
        val step = flagB + 39
        flagA = step % 128
        return text
    }

    companion object {
        /**
         * encodedBytes is the table that decodeName reads. It is filled by initEncodedBytes before
         * any decoding runs.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedOffset: Int = 0
        /**
         * counterA/counterB are touched only by decodeString, and flagA/flagB only by the public
         * methods. Each update keeps the value within 0..127.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        private var flagA: Int = 0
        private var flagB: Int = 0
        /**
         * encodedKeys is the source key array for decodeString. It is passed through the reflected
         * int-to-int method before use.
         */
        private var encodedKeys: IntArray? = null

        private fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            encodedOffset = 217
        }

        /**
         * The byte table is set up first so that decodeName, which any decodeString call can
         * reach, never sees it uninitialised.
         */
        init {
            initEncodedBytes()
            counterA = 0
            counterB = 1
            flagA = 0
            flagB = 1
            encodedKeys = intArrayOf()
        }

        // Decrypts packed int blocks into a string of the given length, using reflected helpers.
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // First pass: each key is passed through a static int-to-int method. The method is
            // found by reflection once and cached in ReflectionCache.values under -414434691, so
            // later calls skip the lookup.
            var keys: IntArray? = encodedKeys
            if (keys != null) {
                val step = counterA + 123
                counterB = step % 128
                val keyCount = keys.size
                val decodedKeys = IntArray(keyCount)
                for (index in 0 until keyCount) {
                    val key = keys[index]
                    val decoded: Int = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.values
                        var method: Any? = cache.get(-414434691)
                        if (method == null) {
                            val classId = 2210 - KeyEvent.getModifierMetaStateMask().toByte()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                classId,
                                36 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                (6493 - KeyEvent.getDeadChar(0, 0)).toChar()
                            ) as Class<*>
                            val marker: Byte = -1
                            val width = (marker + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(marker, width.toShort(), (width.toInt() or 0x39).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Integer.TYPE)
                            cache.put(-414434691, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Reflective invocation wraps failures, so the cause is rethrown when
                        // present and callers see the underlying exception.
                        throw e.cause ?: e
                    }
                    decodedKeys[index] = decoded
                }
                keys = decodedKeys
            }
            // This pass sets only the key count. encodedKeys must be non-null here, or the !!
            // throws.
            val count = keys!!.size
            val expandedKeys = IntArray(count)
            // Second pass: the same transform runs again on encodedKeys, and this result is what
            // gets copied into expandedKeys.
            var sourceKeys: IntArray? = encodedKeys
            if (sourceKeys != null) {
                val step = counterB + 59
                counterA = step % 128
                val sourceCount = sourceKeys.size
                val decodedKeys = IntArray(sourceCount)
                for (index in 0 until sourceCount) {
                    val roundStep = counterA + 119
                    counterB = roundStep % 128
                    val key = sourceKeys[index]
                    val decoded: Int = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.values
                        var method: Any? = cache.get(-414434691)
                        if (method == null) {
                            val classId = Color.alpha(0) + 2211
                            val classSize = AndroidCharacter.getMirror('0').code - 13
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                classId,
                                classSize,
                                ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                                        + 6492).toChar()
                            ) as Class<*>
                            val marker: Byte = -1
                            val width = (marker + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(marker, width.toShort(), (width.toInt() or 0x39).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Integer.TYPE)
                            cache.put(-414434691, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedKeys[index] = decoded
                }
                sourceKeys = decodedKeys
            }
            // expandedKeys needs at least 18 entries, because the rounds read indexes 0 to 15 and
            // the final step reads 16 and 17.
            System.arraycopy(sourceKeys, 0, expandedKeys, 0, count)
            state.position = 0
            val step = counterA + 59
            counterB = step % 128
            // Each iteration consumes two ints, which make one 64-bit block. For example,
            // 0x12345678 splits into chars 0x1234 and 0x5678, and these recombine into left =
            // 0x12345678.
            while (state.position < data.size) {
                val position = state.position
                block[0] = (data[position] shr 16).toChar()
                block[1] = data[position].toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The key array is passed to reverse here and again after the output is built, so
                // each block is bracketed by the same pair of calls.
                BlowfishMath.reverse(expandedKeys)
                // Each round XORs left with key[round] and feeds the result through roundFunction.
                // The reflected method turns that value into the new right, while the old right
                // becomes left.
                for (round in 0 until 16) {
                    val roundStep = counterA + 43
                    counterB = roundStep % 128
                    state.left = state.left xor expandedKeys[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val value: Int = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val cache = ReflectionCache.values
                        // The round combiner takes the state object, the mixed value and the state
                        // twice, and returns an int. It is cached under -264183923.
                        var method: Any? = cache.get(-264183923)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 2337,
                                37 - TextUtils.lastIndexOf("", '0', 0),
                                (45425 - TextUtils.indexOf("", "", 0, 0)).toChar()
                            ) as Class<*>
                            val marker: Byte = -1
                            val width = (marker + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(marker, width.toShort(), width, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Integer.TYPE,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-264183923, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // Undoes the swap from the last round, then XORs the right half with key 16 and
                // the left half with key 17.
                val previousLeft = state.left
                state.left = state.right
                val swappedLeft = state.left
                state.right = previousLeft
                val outRight = previousLeft xor expandedKeys[16]
                state.right = outRight
                val outLeft = swappedLeft xor expandedKeys[17]
                state.left = outLeft
                // The halves are split back into 16-bit chars with an unsigned shift, so the sign
                // bit does not spread into the high char.
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                BlowfishMath.reverse(expandedKeys)
                val outPosition = state.position
                // Position counts ints, so the block starting at int p fills chars 2p to 2p+3.
                // This matches the chars array, which is twice the data length.
                chars[outPosition * 2] = block[0]
                chars[outPosition * 2 + 1] = block[1]
                chars[outPosition * 2 + 2] = block[2]
                chars[outPosition * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.values
                    // This method takes the state twice and is cached under -1207453755. The loop
                    // ends only if it moves state.position forward.
                    var method: Any? = cache.get(-1207453755)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            2753 - TextUtils.lastIndexOf("", '0', 0),
                            View.resolveSize(0, 0) + 45,
                            (AndroidCharacter.getMirror('0').code - 48).toChar()
                        ) as Class<*>
                        val marker: Byte = -1
                        val width = (marker + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(marker, width.toShort(), (width.toInt() or 0x37).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1207453755, method)
                    }
                    // Advances the block position of the cipher state.
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed data.size * 2, or
            // the String constructor throws.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflected method name from the embedded byte table.
        private fun decodeName(start: Byte, size: Short, seed: Byte, out: Array<Any?>) {
            // Produces size * 2 + 1 bytes. The first byte is 122 - seed, and each later byte adds
            // the next table entry to the running value, starting at index start + 5. For example,
            // size 1 gives 3 bytes and reads two table entries.
            var offset = start + 4
            val length = size * 2 + 1
            var value = 122 - seed
            val source = encodedBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            if (source == null) {
                value = offset + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                offset++
                bytes[index] = value.toByte()
                val next = index + 1
                // When size is 0, the loop returns after the first byte without reading the table.
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has the same
                    // length as the byte array.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += source!![offset]
                index = next
            }
        }
    }
}
