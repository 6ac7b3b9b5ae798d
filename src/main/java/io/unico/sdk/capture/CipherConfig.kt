/*
 * Holds three strings as a value with field-based equality, hashing and a text form whose fixed
 * parts are built at runtime by decodeString. Each accessor and override also steps the companion
 * counters counterA and counterB, each kept in 0..127 by taking it modulo 128, and some pick a
 * branch by their parity. decodeString permutes its input with SymbolPermutation, then rewrites
 * each char from index 4 through a method fetched reflectively and cached in ReflectionCache under
 * a fixed int key. decodeKey builds those method names, so it runs only on a cache miss.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

class CipherConfig(
    private val first: String,
    private val second: String,
    private val third: String
) {
    /**
     * Returns the second field while stepping the counters, e.g. counterA 0 gives counterB 97, an
     * odd sum that takes the else branch, then counterA becomes (97 + 77) % 128 = 46.
     */
    fun getSecond(): String {
        val i = counterA + 97
        var i1 = i % 128
        counterB = i1
        val second1: String
        if (i % 2 == 0) {
            second1 = second
            // throws ArithmeticException on this branch
            val i3 = 96 / 0
        } else {
            second1 = second
        }
        i1 += 77
        counterA = i1 % 128
        val i2 = i1 % 2
        return second1
    }

    /**
     * Equal for the same instance or a CipherConfig whose first, second and third fields match,
     * checked in that order, so a differing second field ends the check before third is read.
     */
    override fun equals(other: Any?): Boolean {
        val i = counterA + 17
        var i1 = i % 128
        counterB = i1
        if (this === other) {
            i1 += 83
            counterA = i1 % 128
            val i2 = i1 % 2
            return true
        }
        if (other !is CipherConfig) {
            return false
        }
        val cipher = other
        if (first == cipher.first) {
            if (second != cipher.second) {
                val i2 = counterA + 33
                counterB = i2 % 128
                val i3 = i2 % 2
                return false
            }
            if (third == cipher.third) {
                return true
            }
        }
        return false
    }

    /**
     * Combines the three field hashes with factor 31 over the same fields equals compares, e.g.
     * hashes 1, 2 and 3 give (1 * 31 + 2) * 31 + 3 = 1026; Int arithmetic wraps on overflow.
     */
    override fun hashCode(): Int {
        val i = counterB + 73
        counterA = i % 128
        return ((first.hashCode() * 31 + second.hashCode()) * 31 + third.hashCode())
    }

    fun getThird(): String {
        val i = counterA + 75
        val i1 = i % 128
        counterB = i1
        val i2 = i % 2
        val third1 = third
        val i3 = i1 + 3
        counterA = i3 % 128
        if (i3 % 2 == 0) {
            return third1
        }
        throw NullPointerException()
    }

    /**
     * Returns the first field, not second; e.g. counterB 1 gives counterA 58, then counterB 75,
     * which is odd, so the value is returned.
     */
    fun getSecondValue(): String {
        val i = counterB + 57
        val i1 = i % 128
        counterA = i1
        val i2 = i % 2
        val first1 = first
        val i3 = i1 + 17
        counterB = i3 % 128
        if (i3 % 2 != 0) {
            return first1
        }
        throw NullPointerException()
    }

    /**
     * Interleaves three decoded pieces with the fields as piece, first, piece, second, piece,
     * third; each length argument is 1 minus or 1 plus the sign of a platform helper called with
     * zero, so a zero result gives 1 in all three cases.
     */
    override fun toString(): String {
        val complexToFloat = TypedValue.complexToFloat(0)
        val i = 1 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val os = arrayOfNulls<Any>(1)
        decodeString("", i, os)
        val s = (os[0] as String).intern()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val i1 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1
        val os1 = arrayOfNulls<Any>(1)
        decodeString("", i1, os1)
        val s1 = (os1[0] as String).intern()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val i2 = 1 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val os2 = arrayOfNulls<Any>(1)
        decodeString("", i2, os2)
        val s2 = s + first + s1 + second + (os2[0] as String).intern() + third + ""
        val i3 = counterB + 61
        counterA = i3 % 128
        val i4 = i3 % 2
        return s2
    }

    /**
     * Everything here is static, so every CipherConfig instance shares these counters and slots;
     * the init block assigns them again after their initializers have run.
     */
    private companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var slotA: Int = 0
        private var slotB: Int = 1
        private var seed: Long = 0

        init {
            initKeys()
            slotA = 0
            slotB = 1
            counterA = 0
            counterB = 1
            seed = 2945772593601417339L
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 127
        }

        // Decodes an encoded string literal into os[0], resolving the per-character step reflectively.
        private fun decodeString(s: String, i: Int, os: Array<Any?>) {
            val i0 = slotA + 125
            slotB = i0 % 128
            val i01 = i0 % 2
            val cs: CharArray = s.toCharArray()
            val info = CipherState()
            // After permuting, indices 0..3 act as a repeating four-char key and index 4 onward is
            // payload, so the permuted array needs at least four chars for the final String call.
            val cs1: CharArray = SymbolPermutation.permute(seed xor 0x20cfb2083ae7f17cL, cs, i)
            info.index = 4
            // Nothing else in this method changes info.index, so the reflective call below must
            // advance it for the loop to end.
            while (info.index < cs1.size) {
                val index = info.index
                val i3 = slotB + 73
                slotA = i3 % 128
                val i4 = i3 % 2
                info.dataIndex = index - 4
                val i5 = info.dataIndex
                // Each payload char is XORed with key char index % 4, e.g. index 9 pairs with
                // index 1, and dataIndex = index - 4 is its position in the output.
                val l = (cs1[index].code xor cs1[index % 4].code).toLong()
                val l1 = i5.toLong()
                val seed1 = seed
                val charValue: Char
                try {
                    val values = ReflectionCache.values
                    var method: Any? = values[-1163533244]
                    // On a miss the method is looked up by name with three long parameters and
                    // stored under the same key, so later calls skip getMethod and decodeKey.
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val c = ReflectionCache.loadClass(
                            1977 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            ExpandableListView.getPackedPositionChild(0L) + 36,
                            (58425 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any>(1)
                        decodeKey(b.toShort(), b1.toInt(), b1.toShort(), os2)
                        method = c.getMethod(
                            os2[0] as String,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        values.put(-1163533244, method)
                    }
                    charValue = (method as Method).invoke(null, l, l1, seed1) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a callee's exception in InvocationTargetException;
                    // rethrowing the cause lets callers see the callee's own exception.
                    throw e.cause ?: e
                }
                cs1[index] = charValue
                try {
                    val values = ReflectionCache.values
                    var method: Any? = values[-831259137]
                    if (method == null) {
                        val c = ReflectionCache.loadClass(
                            1259 - KeyEvent.normalizeMetaState(0),
                            44 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (29063 - TextUtils.getCapsMode("", 0, 0)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val os2 = arrayOfNulls<Any>(1)
                        decodeKey(b.toShort(), b1.toInt(), (b1 - 1).toShort(), os2)
                        method = c.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                        values.put(-831259137, method)
                    }
                    (method as Method).invoke(null, info, info)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            os[0] = String(cs1, 4, cs1.size - 4)
        }

        // Builds a method name from keyBytes into os[0].
        private fun decodeKey(s: Short, i: Int, s1: Short, os: Array<Any?>) {
            // Output length is s * 2 + 1; with s at 0 the loop writes one byte, 106 - i * 4, and
            // returns before reading keyBytes, so the two calls yield codes 106 and 102.
            var i1 = 106 - i * 4
            val bs = keyBytes
            var i2 = 3 - s1 * 4
            val i3 = s * 2 + 1
            val bs1 = ByteArray(i3)
            var i4 = -1
            val i5 = i3 - 1
            if (bs == null) {
                i1 = i5 + i2
                i4 = -1
            }
            while (true) {
                i4++
                i2++
                bs1[i4] = i1.toByte()
                if (i4 == i5) {
                    // each byte becomes one char (high byte 0)
                    os[0] = String(CharArray(bs1.size) { (bs1[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each further byte adds the next keyBytes entry to the running value, starting at
                // index 4 - s1 * 4, so longer names need enough entries.
                i1 += bs!![i2]
            }
        }
    }
}
