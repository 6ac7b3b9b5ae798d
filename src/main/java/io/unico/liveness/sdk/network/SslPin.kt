/*
 * Holds one HTTPS pin hash together with the date it expires; as a data class, its equals,
 * hashCode and copy come from these two properties. toString places the hash and the date around
 * two labels decoded at runtime. Decoding permutes the input with SymbolPermutation, then rewrites
 * each character from index 4 onward through a method found by reflection and cached in
 * ReflectionCache.values, and finally drops the first four characters. decodeName rebuilds the
 * names of those methods from cipherBytes.
 */
package io.unico.liveness.sdk.network

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState
import java.lang.reflect.Method
import java.util.Date
import io.unico.internal.SymbolPermutation

/**
 * Single HTTPS ssl pin with its [expiredAt] date
 *
 * @param hash ssl pin hash value
 * @param expiredAt expiration date for the [hash]
 */
public data class SslPin(
    val hash: String,
    val expiredAt: Date
) {
    override fun toString(): String {
        // The sign of complexToFraction's result picks the length passed to decryptString: 1 when
        // positive, 0 when zero, -1 when negative.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val prefix = arrayOfNulls<Any>(1)
        decryptString("", if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1, prefix)
        val hashLabel = (prefix[0] as String).intern()
        // The sign of the converted degrees chooses the separator's length argument in the same
        // way.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val separator = arrayOfNulls<Any>(1)
        decryptString("", if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1, separator)
        // expiredAt is appended through Date.toString, so its text follows the default time zone.
        return hashLabel + hash + (separator[0] as String).intern() + expiredAt + ""
    }

    private companion object {
        private val cipherBytes: ByteArray? = byteArrayOf()
        /**
         * cipherBase minus 5 gives the seed for both method-name lookups below.
         */
        private val cipherBase = 5
        /**
         * Used twice: XORed with a constant to key the permutation, and passed unchanged as the
         * third argument of every character decode.
         */
        private val cipherKey = 6906187658145952462L

        /**
         * Decodes [encrypted] character by character and stores the result,
         * without its four leading characters, in out[0]
         */
        private fun decryptString(encrypted: String, length: Int, out: Array<Any?>) {
            val source = encrypted.toCharArray()
            val state = CipherState()
            // permute receives the derived key, the source characters and length, and the array it
            // returns is the one decoded in place.
            val chars = SymbolPermutation.permute(cipherKey xor -0x13fe43907a0ae804L, source, length)
            // Characters 0–3 are not decoded themselves; each later character is XORed with one of
            // them, chosen by position % 4, before it is decoded.
            state.position = 4
            while (state.position < chars.size) {
                val position = state.position
                // index counts from 0 at the first decoded character: position 6 gives index 2 and
                // the XOR partner chars[2].
                val index = position - 4
                state.index = index
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val key = cipherKey
                chars[position] = try {
                    // The decode method is looked up once under -1093063484 and takes three longs:
                    // the mixed value, index and cipherKey.
                    var decode = ReflectionCache.values[-1093063484]
                    if (decode == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            1828 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            (TextUtils.getTrimmedLength("") + 48909).toChar(),
                            40 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        ) as Class<*>
                        val seed = (cipherBase - 5).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        // The seed serves as lengthSeed, offsetSeed and valueSeed; the step lookup
                        // below differs only in a valueSeed one higher.
                        decodeName(seed.toShort(), seed.toShort(), seed, methodName)
                        val longType = Long::class.javaPrimitiveType
                        decode = owner.getMethod(methodName[0] as String, longType, longType, longType)
                        ReflectionCache.values[-1093063484] = decode
                    }
                    (decode as Method).invoke(null, mixed, index.toLong(), key) as Char
                } catch (t: Throwable) {
                    // The target's exception is unwrapped from the reflective wrapper before it is
                    // rethrown.
                    throw t.cause ?: t
                }
                // Moves the state on to the next character
                try {
                    // The step method is cached under -171301195 and receives state twice; only
                    // this call advances position, so the loop ends once it reaches chars.size.
                    var advance = ReflectionCache.values[-171301195]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            2599 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (3352 - TextUtils.lastIndexOf("", '0')).toChar(),
                            41 - View.combineMeasuredStates(0, 0),
                        ) as Class<*>
                        val seed = (cipherBase - 5).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(seed.toShort(), seed.toShort(), (seed + 1).toByte(), methodName)
                        advance = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values[-171301195] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Everything after the four leading characters is returned, and the constructor throws
            // if chars holds fewer than four entries.
            out[0] = String(chars, 4, chars.size - 4)
        }

        /**
         * Builds a method name from [cipherBytes] and stores it in out[0]
         */
        private fun decodeName(lengthSeed: Short, offsetSeed: Short, valueSeed: Byte, out: Array<Any?>) {
            val source = cipherBytes
            // length is 1 - 4 × lengthSeed, so a lengthSeed of 0 yields a one-byte name built from
            // value alone, with no read from cipherBytes inside the loop.
            val length = 1 - lengthSeed * 4
            // The first byte is 115 - valueSeed; index starts at 3 - 2 × offsetSeed and is
            // incremented before each read, so the first table byte used is at that start plus
            // one.
            var value = 115 - valueSeed
            var index = 3 - offsetSeed * 2
            val decoded = ByteArray(length)
            var position = 0
            // A null table only shifts the starting value by index.
            if (source == null) {
                value += index
            }
            while (true) {
                decoded[position] = value.toByte()
                position++
                index++
                if (position == length) {
                    // Each byte becomes one char with the same unsigned value under ISO-8859-1.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                value += source!![index]
            }
        }
    }
}
