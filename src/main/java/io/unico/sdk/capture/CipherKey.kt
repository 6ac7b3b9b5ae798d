/*
 * Wraps one key string, bound to the JSON field keyBody through Gson's SerializedName, with
 * equality, hashing and text form that depend only on that string. Each override also steps the
 * companion counters, kept in 0..127 by taking them modulo 128, and some return only on a given
 * parity. toString prefixes keyBody with text from decodeString, which runs 16 rounds over each
 * pair of chars and gets its per-step char function reflectively, cached in ReflectionCache under
 * a fixed int key. decodeKey builds the method names, only on a cache miss.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class CipherKey(
    @SerializedName("keyBody")
    private val keyBody: String
) {
    /**
     * Equal only for the same instance or a CipherKey with an equal keyBody; on a mismatch
     * counterB is written twice and only (counterA + 87) % 128 stays, e.g. counterA 0 leaves 87.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CipherKey) {
            return false
        }
        val cipherKey = other
        if (keyBody == cipherKey.keyBody) {
            return true
        } else {
            val i = counterA
            val i1 = i + 39
            counterB = i1 % 128
            val i2 = i1 % 2
            val i3 = i + 87
            counterB = i3 % 128
            val i4 = i3 % 2
            return false
        }
    }

    /**
     * Uses keyBody's String hash, so keys that are equal under equals hash alike; it is returned
     * when (counterB + 81) % 128 is even, e.g. counterB 1 gives 82.
     */
    override fun hashCode(): Int {
        val i = counterB + 85
        counterA = i % 128
        val i1 = i % 2
        val hashCode = keyBody.hashCode()
        val i2 = counterB + 81
        counterA = i2 % 128
        if (i2 % 2 == 0) {
            return hashCode
        }

        throw NullPointerException()
    }

    override fun toString(): String {
        // Shifting the thread id right by 22 yields 0 for any id below 4194304, giving a decoded
        // length of 28.
        val i = 28 - (android.os.Process.myTid() shr 22)
        val os = arrayOfNulls<Any>(1)
        decodeString("", i, os)
        val s =
            (os[0] as String).intern() + keyBody + ""
        val i1 = counterA + 97
        counterB = i1 % 128
        if (i1 % 2 != 0) {
            return s
        }
        throw NullPointerException()
    }

    /**
     * Static state, so all CipherKey instances share these counters, slots and key chars; init
     * assigns them the same values again after their initializers.
     */
    companion object {

        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var slotA: Int = 0
        private var slotB: Int = 1
        /**
         * keyCharA and keyCharC are used only after an XOR with a long constant truncated to a
         * Char; keyCharB and keyCharD are passed unchanged to the per-step method.
         */
        private var keyCharA: Char = '\u4460'
        private var keyCharB: Char = '\u48ef'
        private var keyCharC: Char = '\u2804'
        private var keyCharD: Char = '\ue506'

        init {
            initKeys()
            slotA = 0
            slotB = 1
            counterA = 0
            counterB = 1
            keyCharA = '\u4460'
            keyCharB = '\u48ef'
            keyCharC = '\u2804'
            keyCharD = '\ue506'
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 94
        }

        // Decodes an encoded string literal in two-char blocks over 16 rounds into os[0].
        private fun decodeString(s: String, i: Int, os: Array<Any?>) {
            val i0 = slotA + 65
            slotB = i0 % 128
            val i01 = i0 % 2
            val cs: CharArray = s.toCharArray()
            val longitude = CipherState()
            val cs1 = CharArray(cs.size)
            longitude.index = 0
            val cs2 = CharArray(2)
            // Chars are read in pairs, so the input needs an even length; the index changes only
            // inside the reflective call after each pair, which must advance it for the loop to
            // end.
            while (longitude.index < cs.size) {
                var i1 = longitude.index
                cs2[0] = cs[i1]
                i1++
                cs2[1] = cs[i1]
                // i2 starts at 58224 and drops by 40503 each round, e.g. 17721 after the first,
                // 648048 lower in all after 16 rounds.
                var i2 = 58224
                // Each round first replaces the second char using the first, then the first using
                // the new second, so the two halves must stay in this order.
                for (i3 in 0 until 16) {
                    val c = cs2[1]
                    val i4 = (cs2[0].code + i2) xor
                        ((cs2[0].code shl 4) + (keyCharC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val i5 = cs2[0].code ushr 5
                    val keyD = keyCharD
                    val charValue: Char
                    try {
                        val values = ReflectionCache.values
                        // Both lookups in a round share this cache key, so whichever misses first
                        // fills the entry for the other and for later calls.
                        var method: Any? = values[-1908366260]
                        if (method == null) {
                            val c1 = ReflectionCache.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 3013,
                                45 - View.combineMeasuredStates(0, 0),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            decodeKey(b, b1, b1, os2)
                            method = c1.getMethod(
                                os2[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values.put(-1908366260, method)
                        }
                        charValue = (method as Method).invoke(null, c.code, i4, i5, keyD.code) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps the InvocationTargetException from
                        // Method.invoke, so callers see the callee's own exception.
                        throw e.cause ?: e
                    }
                    cs2[1] = charValue
                    val c1 = cs2[0]
                    val i6 = (cs2[1].code + i2) xor
                        ((cs2[1].code shl 4) + (keyCharA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val i7 = cs2[1].code ushr 5
                    val keyB = keyCharB
                    val charValue1: Char
                    try {
                        val values = ReflectionCache.values
                        var method: Any? = values[-1908366260]
                        if (method == null) {
                            val i8 = 3012 - TextUtils.indexOf("", '0')
                            val i9 = TextUtils.getTrimmedLength("") + 45
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val c2 = ReflectionCache.loadClass(
                                i8,
                                i9,
                                (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            decodeKey(b, b1, b1, os2)
                            method = c2.getMethod(
                                os2[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values.put(-1908366260, method)
                        }
                        charValue1 = (method as Method).invoke(null, c1.code, i6, i7, keyB.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cs2[0] = charValue1
                    i2 -= 40503
                }
                // The finished pair goes to the same index in a separate output array, leaving the
                // input chars unchanged.
                val i4 = longitude.index
                cs1[i4] = cs2[0]
                cs1[i4 + 1] = cs2[1]
                try {
                    val values = ReflectionCache.values
                    var method: Any? = values[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 211,
                            44 - TextUtils.indexOf("", '0', 0, 0),
                            (Color.red(0) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, longitude, longitude)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i5 = slotB + 89
                slotA = i5 % 128
                val i6 = i5 % 2
            }
            // Only the first i output chars are kept, so i must not exceed the input length.
            os[0] = String(cs1, 0, i)
        }

        // Builds a method name from keyBytes into os[0].
        private fun decodeKey(b: Byte, b2: Byte, b3: Byte, os: Array<Any?>) {
            val bs = keyBytes
            // Output length is 1 - b2 * 3; with b2 at 0 that is one byte, 103 - b3 * 4, stored
            // before keyBytes is read, so both calls here, which pass only zeros, yield a one-char
            // name of code 103.
            var i = 4 - b * 2
            val i1 = 1 - b2 * 3
            val i2 = 103 - b3 * 4
            val bs1 = ByteArray(i1)
            var i3 = 0
            var i4 = 0
            var i5 = i
            var finished = false
            if (bs == null) {
                i3 = i1
            } else {
                i = i2
                bs1[i4++] = i.toByte()
                if (i4 == i1) {
                    finished = true
                } else {
                    i3 = bs[i5].toInt()
                }
            }
            while (!finished) {
                // Each further byte subtracts a keyBytes entry from the running value, reading
                // from index 4 - b * 2 and moving up one per byte.
                i -= i3
                i5++
                bs1[i4++] = i.toByte()
                if (i4 == i1) {
                    break
                }
                i3 = bs!![i5].toInt()
            }
            // each byte becomes one char (high byte 0)
            os[0] = String(CharArray(bs1.size) { (bs1[it].toInt() and 0xff).toChar() })
        }
    }
}
