/*
 * Transform holds two strings and bases equality and hashing on both of them. Its toString joins
 * the two strings between a prefix and a separator that are built at run time. The companion holds
 * shared mutable counters that equals, hashCode, toString and decryptString update and test. It
 * also holds the byte array and keys that decodeName and the character pass read. decryptString
 * maps each character through two methods that it looks up by reflection and caches in
 * ReflectionCache.values, and then it can rotate and reverse the result.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class Transform private constructor(
    private val first: String = "",
    private val second: String = "",
) {
    /**
     * Instances built through this constructor have both fields empty, so they all compare equal
     * and share one hash.
     */
    constructor() : this("", "")

    /**
     * Compares first and then second, and returns false at the first mismatch; any argument that
     * is not a Transform is unequal. The counter writes here touch only parityShadow, so they
     * never change the result.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is Transform -> when {
                first != other.first -> {
                    parityShadow = (parityCounter + 105) % 128
                    false
                }
                second != other.second -> false
                else -> {
                    parityShadow = (parityCounter + 29) % 128
                    true
                }
            }
            else -> {
                parityShadow = (parityCounter + 29) % 128
                false
            }
        }
    }

    /**
     * The hash is 31 times the hash of first plus the hash of second, which uses exactly the
     * fields equals compares, so equal instances hash alike. Each call sets parityCounter to its
     * old value plus 74 modulo 128 (9 then 65), so parityCounter stays even: 0, 74, 20, 94.
     */
    override fun hashCode(): Int {
        parityShadow = (parityCounter + 9) % 128
        val hash = 31 * first.hashCode() + second.hashCode()
        parityCounter = (parityShadow + 65) % 128
        return hash
    }

    override fun toString(): String {
        // The sign test below turns this platform value into -1, 0 or 1, so the length argument
        // shifts by at most one.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // prefix and separator both come from decryptString with an empty encoded string, and
        // intern returns the pooled copy, so repeated calls share one instance.
        val prefix = decryptString(
            10 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 18,
            true,
            "",
            android.os.Process.getGidForName("") + 262,
        ).intern()
        val separator = decryptString(
            Drawable.resolveOpacity(0, 0) + 3,
            Drawable.resolveOpacity(0, 0) + 10,
            true,
            "",
            Color.blue(0) + 256,
        ).intern()
        val text = prefix + first + separator + second + ""
        // parityCounter is written only in init, where it is 0, and in hashCode, which keeps it
        // even. guard is therefore odd (99 from 0, 173 after one hashCode call), so the throw is
        // not reached.
        val guard = parityCounter + 99
        parityShadow = guard % 128
        if (guard % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }

    companion object {
        /**
         * This is the source of bytes for decodeName. init sets it to a non-null empty array, so
         * decodeName starts from its start value rather than taking the null branch.
         */
        private var encodedNameBytes: ByteArray? = null
        /**
         * nameKey and 5 gives the seeds for the second reflected method name; with 43 the result
         * is 1.
         */
        private var nameKey: Int = 0

        // Counters of the obfuscated control flow; their parity picks the guarded branches.
        private var decodeParity: Int = 0
        private var decodeShadow: Int = 0
        private var parityCounter: Int = 0
        private var parityShadow: Int = 0
        /**
         * Passed as the second int to the reflected per-character method for every character.
         */
        private var charKey: Int = 0

        /**
         * Runs once when the companion is first used. initEncodedStrings runs first, then the
         * counters get their starting values, so decodeParity and parityCounter both start even.
         */
        init {
            initEncodedStrings()
            decodeParity = 0
            decodeShadow = 1
            parityCounter = 0
            parityShadow = 1
            charKey = -678669967
        }

        private fun initEncodedStrings() {
            encodedNameBytes = ByteArray(0)
            nameKey = 43
        }

        /**
         * Builds a string of length characters. Each input character is shifted by shift, mapped
         * through a cached reflected (int, int) method together with charKey, and then passed with
         * state to a second reflected method. A positive offset then rotates the result left, and
         * reverse flips it. offset must not exceed length, or arraycopy throws.
         */
        private fun decryptString(
            offset: Int,
            length: Int,
            reverse: Boolean,
            encoded: String?,
            shift: Int,
        ): String {
            // This uses the same parity scheme as toString. decodeParity changes only at the
            // assignment below, where it gains 164 modulo 128, which is 36, so it stays even and
            // guard stays odd.
            val guard = decodeParity + 103
            decodeShadow = guard % 128
            if (guard % 2 == 0) {
                throw NullPointerException()
            }
            val chars = if (encoded != null) {
                decodeParity = (decodeShadow + 61) % 128
                encoded.toCharArray()
            } else {
                null
            }
            val state = CipherState()
            var decrypted = CharArray(length)
            state.index = 0
            // Nothing in this loop increments state.index, so the loop ends only when the
            // reflected call below advances it.
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                decrypted[index] = (shift + state.current.code).toChar()
                val current = decrypted[index]
                val charValue = try {
                    val values = ReflectionCache.values
                    // The class is loaded and the method resolved only when the cache has no entry
                    // for this key. The result is stored back, so later characters skip both
                    // steps.
                    var method = values[-1726857978]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            1502 - View.resolveSize(0, 0),
                            61 - View.getDefaultSize(0, 0),
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 12645).toChar(),
                        ) as Class<*>
                        val keyByte: Byte = 0
                        method = cls.getMethod(
                            decodeName(keyByte.toInt(), keyByte.toInt(), keyByte.toInt()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        values[-1726857978] = method
                    }
                    (method as Method).invoke(null, current.code, charKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors thrown by the target in InvocationTargetException;
                    // rethrowing the cause lets callers see the underlying exception.
                    throw e.cause ?: e
                }
                decrypted[index] = charValue
                try {
                    val values = ReflectionCache.values
                    var method = values[2137376619]
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 2895,
                            (android.os.Process.myPid() shr 22) + 39,
                            ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 6951).toChar(),
                        ) as Class<*>
                        // With nameKey 43, keyByte is 1 and nextByte is 0, so decodeName gets
                        // sizeSeed 0 and produces a one-character name.
                        val keyByte = (nameKey and 5).toByte()
                        val nextByte = (keyByte - 1).toByte()
                        method = cls.getMethod(
                            decodeName(keyByte.toInt(), nextByte.toInt(), nextByte.toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates the array left by offset. For "abcde" with offset 2, copy[0..1] moves to the
            // end and copy[2..4] to the front, giving "cdeab".
            if (offset > 0) {
                decodeShadow = (decodeParity + 115) % 128
                state.offset = offset
                val copy = CharArray(length)
                System.arraycopy(decrypted, 0, copy, 0, length)
                System.arraycopy(copy, 0, decrypted, length - state.offset, state.offset)
                System.arraycopy(copy, state.offset, decrypted, 0, length - state.offset)
            }
            // Writes the characters in reverse order, so "cdeab" becomes "baedc"; here too, the
            // reflected call is what advances state.index.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = decrypted[length - index - 1]
                    try {
                        val values = ReflectionCache.values
                        // This shares cache key 2137376619 with the first loop, so whichever loop
                        // runs first performs the lookup.
                        var method = values[2137376619]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2894 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 39,
                                (6952 - Color.blue(0)).toChar(),
                            ) as Class<*>
                            val keyByte = (nameKey and 5).toByte()
                            val nextByte = (keyByte - 1).toByte()
                            method = cls.getMethod(
                                decodeName(keyByte.toInt(), nextByte.toInt(), nextByte.toInt()),
                                Any::class.java,
                                Any::class.java,
                            )
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodeShadow = (decodeParity + 49) % 128
                }
                decrypted = reversed
            }
            return String(decrypted)
        }

        /**
         * Produces a string of 1 - 3 * sizeSeed bytes, so sizeSeed 0 gives one byte and sizeSeed
         * -1 gives four. When encodedNameBytes is set, the first byte is start, that is 114 - 2 *
         * startSeed. Each later byte is the previous value minus the next entry of
         * encodedNameBytes, read from position 4 - 2 * positionSeed onward.
         */
        private fun decodeName(startSeed: Int, sizeSeed: Int, positionSeed: Int): String {
            val bytes = encodedNameBytes
            var position = 4 - positionSeed * 2
            val start = 114 - startSeed * 2
            val size = 1 - sizeSeed * 3
            val out = ByteArray(size)
            val last = size - 1
            var index = 0
            var value: Int
            if (bytes == null) {
                value = -last + position
                position++
            } else {
                value = start
            }
            while (true) {
                out[index] = value.toByte()
                // With size 1, last is 0, so the loop returns right after writing the first byte
                // and never reads encodedNameBytes.
                if (index == last) {
                    // Each byte becomes a char with a zero high byte.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                val step = bytes!![position]
                position++
                value = -step + value
            }
        }
    }
}
