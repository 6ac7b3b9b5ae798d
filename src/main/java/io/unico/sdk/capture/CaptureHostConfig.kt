/*
 * Holds four strings that Gson fills from the JSON keys hostInfo, hostKey, authorization and
 * userAgent. It exposes them through read-only getters, a field-by-field equals and hashCode, and
 * a toString that interleaves the values with decoded text. The getters, hashCode and toString
 * also step two companion counters, branchSeedA and branchSeedB. All instances share these
 * counters, so the branch a call takes depends on earlier calls on any instance. toString gets its
 * text from decode, which permutes a buffer with SymbolPermutation, then transforms and advances
 * it through two methods found by reflection and cached in ReflectionCache.values; readName builds
 * those methods' names.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

class CaptureHostConfig(
    @SerializedName("hostInfo") private val hostInfo: String,
    @SerializedName("hostKey") private val hostKey: String,
    @SerializedName("authorization") private val authorization: String,
    @SerializedName("userAgent") private val userAgent: String
) {
    /**
     * Sets branchSeedB to (branchSeedA + 33) mod 128 and returns hostInfo when that sum is odd.
     * With branchSeedA 0 the sum is 33, branchSeedB becomes 33 and the field is returned.
     */
    val hostInfoValue: String
        get() {
            val step = branchSeedA + 33
            branchSeedB = step % 128
            if (step % 2 != 0) {
                return this.hostInfo
            }
            throw NullPointerException()
        }

    /**
     * Steps both counters. With branchSeedA 0, the first sum is 83 (odd), so branchSeedB becomes
     * 83. Then 83 + 57 = 140 gives branchSeedA 12, and since 140 is even the key is returned.
     */
    val hostKeyValue: String
        get() {
            val step = branchSeedA + 83
            var next = step % 128
            branchSeedB = next
            val value = this.hostKey
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            next += 57
            branchSeedA = next % 128
            if (next % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }

    /**
     * Has no parity test, so it returns authorization on every call. With branchSeedB 1 it sets
     * branchSeedA to 26 and then branchSeedB to (26 + 81) mod 128 = 107.
     */
    val authorizationValue: String
        get() {
            val step = branchSeedB + 25
            val next = step % 128
            branchSeedA = next
            val value = this.authorization
            branchSeedB = (next + 81) % 128
            return value
        }

    /**
     * With branchSeedB 1 the sum is 106, which is even. So branchSeedA becomes 106, branchSeedB
     * becomes (106 + 43) mod 128 = 21, and userAgent is returned.
     */
    val userAgentValue: String
        get() {
            val step = branchSeedB + 105
            var next = step % 128
            branchSeedA = next
            if (step % 2 == 0) {
                next += 43
                branchSeedB = next % 128
                return this.userAgent
            }
            throw NullPointerException()
        }

    /**
     * Identity returns true before any counter changes. Otherwise the four fields are compared in
     * declaration order, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureHostConfig) {
            val step = branchSeedA + 29
            branchSeedB = step % 128
            return step % 2 == 0
        }
        if (this.hostInfo != other.hostInfo) {
            return false
        }
        if (this.hostKey != other.hostKey) {
            val step = branchSeedB + 35
            branchSeedA = step % 128
            return false
        }
        return if (this.authorization != other.authorization) {
            val step = branchSeedB + 29
            branchSeedA = step % 128
            false
        } else {
            this.userAgent == other.userAgent
        }
    }

    override fun hashCode(): Int {
        val step = branchSeedB + 47
        branchSeedA = step % 128
        if (step % 2 != 0) {
            return (((this.hostInfo.hashCode() shr 49) shl this.hostKey.hashCode()) + 14 +
                this.authorization.hashCode()) / 49 shr this.userAgent.hashCode()
        }
        // Standard 31-multiplier fold over hostInfo, hostKey, authorization and userAgent in that
        // order; Int overflow wraps silently.
        var result = this.hostInfo.hashCode()
        result = 31 * result + this.hostKey.hashCode()
        result = 31 * result + this.authorization.hashCode()
        result = 31 * result + this.userAgent.hashCode()
        return result
    }

    /**
     * The result is head text, hostInfo, text, hostKey, text, authorization, text, userAgent. Each
     * text piece comes from decode with an empty input string and a count computed from platform
     * calls, and intern() returns the pooled instance.
     */
    override fun toString(): String {
        val head = decode("", 1 - TextUtils.indexOf("", "", 0, 0)).intern()
        val afterHostInfo = decode("", -TextUtils.indexOf("", '0', 0, 0)).intern()
        val afterHostKey = decode("", (ViewConfiguration.getPressedStateDuration() shr 16) + 1).intern()
        val afterAuthorization = decode("", 1 - View.resolveSizeAndState(0, 0, 0)).intern()
        val result = head + hostInfo + afterHostInfo + hostKey + afterHostKey + authorization +
            afterAuthorization + userAgent + ""
        val step = branchSeedB + 41
        branchSeedA = step % 128
        return result
    }

    companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        private val nameSeed = 205
        private var decodeSeedA = 0
        private var decodeSeedB = 1
        /**
         * Shared by all instances; once an accessor writes one, it holds a value from 0 to 127.
         */
        private var branchSeedA = 0
        private var branchSeedB = 1
        private var cipherKey = 2960134561472246313L

        // Decodes an obfuscated string; the per-character transforms are resolved reflectively and cached.
        private fun decode(text: String?, count: Int): String {
            // The permuted buffer's first four characters act as a key block. Decoding starts at
            // index 4, each character is XORed with buffer[position % 4], and the returned string
            // leaves those four out, so a 10-character buffer yields 6 characters.
            var seed = decodeSeedA
            val step = seed + 1
            decodeSeedB = step % 128
            if (step % 2 != 0) {
                val chars: CharArray?
                if (text == null) {
                    chars = null
                } else {
                    seed += 85
                    decodeSeedB = seed % 128
                    chars = text.toCharArray()
                }
                val state = CipherState()
                val buffer = SymbolPermutation.permute(cipherKey xor 0x20cfb2083ae7f17cL, chars, count)
                state.position = 4
                while (true) {
                    val position = state.position
                    if (position >= buffer.size) {
                        break
                    }
                    decodeSeedA = (decodeSeedB + 37) % 128
                    state.offset = position - 4
                    val offset = state.offset
                    val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                    val values = ReflectionCache.values
                    val decodedChar: Char
                    try {
                        // The Method is looked up once and stored in ReflectionCache.values under
                        // this key; later calls skip the class load.
                        var charMethod = values[-1163533244]
                        if (charMethod == null) {
                            val first = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1976
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                first,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 34,
                                (58425 - TextUtils.getTrimmedLength("")).toChar()
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            charMethod = owner.getMethod(readName(0, 0, 1), longType, longType, longType)
                            values[-1163533244] = charMethod
                        }
                        decodedChar = (charMethod as Method).invoke(null, mixed, offset.toLong(), cipherKey) as Char
                    } catch (e: Throwable) {
                        // Rethrows the underlying cause, so callers see the invoked method's own
                        // exception rather than the reflection wrapper.
                        throw e.cause ?: e
                    }
                    buffer[position] = decodedChar
                    // The second reflected method receives the same CipherState twice. The loop
                    // relies on it to move state.position, since nothing else in the loop changes
                    // it.
                    try {
                        var stepMethod = values[-831259137]
                        if (stepMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                1259 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                44 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (View.getDefaultSize(0, 0) + 29063).toChar()
                            ) as Class<*>
                            stepMethod = owner.getMethod(readName(0, 0, 0), Any::class.java, Any::class.java)
                            values[-831259137] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(buffer, 4, buffer.size - 4)
            }
            throw NullPointerException()
        }

        // Builds a short method name from the name table, one byte per character.
        private fun readName(seed: Int, length: Int, base: Int): String {
            // With length 0, as in both calls here, size is 1: the loop writes the starting value
            // base * 4 + 102 and returns on its first pass without indexing the table. A length of
            // 1 or more gives a negative size, and ByteArray throws NegativeArraySizeException.
            val size = 1 - length * 4
            var value = base * 4 + 102
            val table = nameTable
            var tableIndex = seed * 3 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                value -= tableIndex
                tableIndex++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val b = table!![tableIndex]
                tableIndex++
                position++
                value -= b
            }
        }
    }
}
