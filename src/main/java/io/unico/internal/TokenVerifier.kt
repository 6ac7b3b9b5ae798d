/*
 * Checks a JWT's RSA signature against a supplied public key and then lets the java-jwt verifier
 * check the token's time claims. verifyToken splits the raw token into segments and parses it with
 * the Android JWT library. It wraps both in ParsedToken, a DecodedJWT, and hands that to a
 * java-jwt verifier built around RsaAlgorithm, whose verify recomputes the signature with
 * java.security.Signature. Every literal string this code needs is built at run time by a private
 * decryptString routine, and those routines reach helper methods by reflection. invokeCached
 * resolves each helper once per fixed integer key and stores it in ReflectionCache.values, so
 * later calls reuse the stored Method.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.auth0.android.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.auth0.jwt.interfaces.Claim
import com.auth0.jwt.interfaces.DecodedJWT
import java.lang.reflect.Method
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Date
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

object TokenVerifier {
    /**
     * 驗證jwt
     *
     * @param key jwt使用的公鑰
     * @param token jwt token
     * @throws Exception
     */
    @JvmStatic
    fun verifyToken(token: String, key: RSAPublicKey) {
        // decryptString hands back its result through this one-slot array instead of a return
        // value, so the caller reads slot 0 and casts it to String.
        val separator = arrayOfNulls<Any>(1)
        // The numeric arguments come from framework calls evaluated at run time, so the character
        // count and rotation depend on what those calls return.
        decryptString(
            false,
            TextUtils.indexOf("", "", 0) + 1,
            "",
            206 - View.resolveSizeAndState(0, 0, 0),
            -TextUtils.lastIndexOf("", '0', 0),
            separator
        )
        // Kotlin's split with a String delimiter matches the text literally, not as a regex.
        // ParsedToken reads parts[0], parts[1] and parts[2], so a token with fewer than three
        // pieces makes those getters throw IndexOutOfBoundsException.
        val parts = token.split((separator[0] as String).intern())

        // The Android library's JWT constructor decodes the header and payload JSON, and it throws
        // on a malformed token before any signature work is done.
        val jwt = JWT(token)

        // Claims and header values come from the parsed jwt, while the raw segment text comes from
        // parts, which is what the signature is computed over.
        val decodedJWT = ParsedToken(jwt, token, parts)

        // The algorithm keeps its own reference to decodedJWT and reads the segments from that
        // object during verify.
        val algorithm = RsaAlgorithm(key, decodedJWT)
        // java-jwt compares the algorithm's name with ParsedToken.getAlgorithm before checking the
        // signature, so those two strings must match.
        val verifier = com.auth0.jwt.JWT.require(algorithm)
            .ignoreIssuedAt()
            .build()
        // Returns nothing on success. A bad signature, an algorithm mismatch or a failed exp/nbf
        // check surfaces as a thrown exception.
        verifier.verify(decodedJWT)
    }

    /**
     * Both Algorithm constructor arguments, the name and the description, are decoded while the
     * instance is being constructed, each through its own decryptString call.
     */
    class RsaAlgorithm(private val key: RSAPublicKey, private val hint: ParsedToken) : Algorithm(
        run {
            val out = arrayOfNulls<Any>(1)
            decryptString("", 1 - (ViewConfiguration.getWindowTouchSlop() shr 8), out)
            (out[0] as String).intern()
        },
        run {
            val out = arrayOfNulls<Any>(1)
            decryptString("", 1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), out)
            (out[0] as String).intern()
        }
    ) {

        @Deprecated("Deprecated in Java", ReplaceWith("byteArrayOf()"))
        override fun sign(bytes: ByteArray?): ByteArray = byteArrayOf()

        // The signed input is rebuilt from the header text, one '.' byte and the payload text
        // exactly as they appeared in the token. Any re-encoding of those segments would change
        // the bytes and fail the check.
        override fun verify(jwt: DecodedJWT?) {
            val algorithmName = arrayOfNulls<Any>(1)
            decryptString("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 1, algorithmName)
            // Signature.getInstance throws NoSuchAlgorithmException if no installed provider
            // supports the decoded algorithm name.
            val signature = Signature.getInstance((algorithmName[0] as String).intern())
            signature.initVerify(key)

            signature.update(hint.header.toByteArray())
            signature.update('.'.code.toByte())
            signature.update(hint.payload.toByteArray())
            // The signature segment is base64url text, so it is decoded with URL_SAFE before
            // comparison.
            if (!signature.verify(Base64.decode(hint.signature, Base64.URL_SAFE))) {
                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val message = arrayOfNulls<Any>(1)
                // The count passed here is -1, 0 or 1, chosen by the sign of
                // getGlobalActionKeyTimeout.
                decryptString("", if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1, message)
                // The mismatch is reported as IllegalStateException, not a java-jwt exception
                // type, so callers catching only the library's exceptions will not catch it.
                throw IllegalStateException((message[0] as String).intern())
            }
        }

        companion object {
            /**
             * Byte table read by this companion's decodeChunk. A null table switches decodeChunk
             * to a different starting value.
             */
            private var nameTable: ByteArray? = byteArrayOf()
            private var nameSeed = 47
            /**
             * XORed with a fixed constant to form the permutation key, and also passed unchanged
             * to every per-character helper call.
             */
            private var tableKey = 687442264931151889L

            // 以反射取得的方法逐字解出混淆字串，前四個字元為填充
            private fun decryptString(input: String, count: Int, out: Array<Any?>) {
                // After permutation, each character at position p ≥ 4 is XORed with decoded[p %
                // 4]; for example, position 9 mixes with decoded[1]. The mixed value is then
                // passed with p − 4 and tableKey to a reflected (long, long, long) method, and the
                // returned Char replaces the original.
                val chars = input.toCharArray()
                val state = CipherState()
                val decoded = SymbolPermutation.permute(tableKey xor 0xec01bc6f85f517fcuL.toLong(), chars, count)
                // Starting at 4 leaves the first four characters untouched, so every later
                // character can still use them as its XOR partner.
                state.index = 4
                while (state.index < decoded.size) {
                    val position = state.index
                    state.offset = position - 4
                    val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                    // On a cache miss, the lookup loads the owner class through ReflectionCache
                    // and decodes the method name with decodeChunk.
                    decoded[position] = invokeCached(-1093063484, mixed, (position - 4).toLong(), tableKey) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            1828 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (TextUtils.getOffsetBefore("", 0) + 48909).toChar(),
                            40 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        owner.getMethod(name[0] as String, longType, longType, longType)
                    } as Char
                    // Nothing else in this loop changes state.index, so the loop only advances,
                    // and only terminates, through this reflected call on state.
                    invokeCached(-171301195, state, state) {
                        val owner = ReflectionCache.loadClass(
                            2598 - ImageFormat.getBitsPerPixel(0),
                            (3352 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            41 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        // nameSeed and 1 is 0 or 1, and next is one less. With nameSeed 47, seed
                        // is 1 and next is 0, so decodeChunk receives length 0.
                        val seed = (nameSeed and 1).toByte()
                        val next = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(seed, next, next.toShort(), name)
                        owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    }
                }
                // Drops the four leading characters from the output string.
                out[0] = String(decoded, 4, decoded.size - 4)
            }

            /**
             * Builds size bytes: the first is value, and each later byte adds the next table entry
             * to the previous byte. When size is 1, the loop breaks before reading the table.
             */
            private fun decodeChunk(offset: Byte, indexFactor: Byte, length: Short, out: Array<Any?>) {
                var position = 3 - indexFactor * 2
                val table = nameTable
                // A length of 0 gives a one-byte chunk, and a length of -1 gives four bytes.
                val size = 1 - length * 3
                var value = 115 - offset
                val bytes = ByteArray(size)
                var i = -1
                val last = size - 1
                if (table == null) {
                    value = position + last
                }
                while (true) {
                    position++
                    i++
                    bytes[i] = value.toByte()
                    if (i == last) {
                        break
                    }
                    value = table!![position] + value
                }
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals size.
                out[0] = String(bytes, Charsets.ISO_8859_1)
            }
        }
    }

    /**
     * Adapts the Android library's JWT to java-jwt's DecodedJWT. Raw segment getters read parts,
     * and claim getters delegate to jwt.
     */
    class ParsedToken(
        private val jwt: JWT,
        private val token: String,
        private val parts: List<String>,
    ) : DecodedJWT {
        override fun getToken(): String {
            return token
        }

        override fun getHeader(): String {
            return parts[0]
        }

        override fun getPayload(): String {
            return parts[1]
        }

        override fun getSignature(): String {
            return parts[2]
        }

        /**
         * Looks up a header entry by a decoded key. It returns null when the header lacks that
         * key.
         */
        override fun getType(): String? {
            val header = jwt.header
            val distance = PointF.length(0.0f, 0.0f)
            val out = arrayOfNulls<Any>(1)
            decryptString(
                AndroidCharacter.getMirror('0') + 5914,
                3 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                3 - ExpandableListView.getPackedPositionType(0L),
                out
            )
            return header[(out[0] as String).intern()]
        }

        override fun getContentType(): String? {
            return null
        }

        override fun getKeyId(): String? {
            val out = arrayOfNulls<Any>(1)
            decryptString(
                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                6 - ExpandableListView.getPackedPositionType(0L),
                2 - TextUtils.lastIndexOf("", '0', 0, 0),
                out
            )
            return jwt.getClaim((out[0] as String).intern()).asString()
        }

        override fun getAlgorithm(): String? {
            val header = jwt.header
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val out = arrayOfNulls<Any>(1)
            decryptString(
                ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 52209).toChar(),
                Process.myTid() shr 22,
                3 - TextUtils.getOffsetAfter("", 0),
                out
            )
            // The verifier compares this header value with RsaAlgorithm's name, so a token
            // declaring another algorithm fails before its signature is checked.
            return header[(out[0] as String).intern()]
        }

        override fun getIssuer(): String? {
            return jwt.issuer
        }

        override fun getSubject(): String? {
            return jwt.subject
        }

        override fun getAudience(): List<String>? {
            return jwt.audience
        }

        override fun getExpiresAt(): Date? {
            // The verifier's expiry check reads this value, and ignoreIssuedAt means issuedAt is
            // not enforced.
            return jwt.expiresAt
        }

        override fun getNotBefore(): Date? {
            return jwt.notBefore
        }

        override fun getIssuedAt(): Date? {
            return jwt.issuedAt
        }

        override fun getId(): String? {
            return jwt.id
        }

        override fun getHeaderClaim(name: String?): Claim? {
            return null
        }

        override fun getClaim(name: String): Claim {
            // Presence is taken from the claims key set, so ClaimAdapter can tell an absent claim
            // apart from one explicitly set to null.
            return ClaimAdapter(jwt.getClaim(name), jwt.claims.containsKey(name))
        }

        override fun getClaims(): Map<String, Claim> {
            // Each claim name maps to a fresh ClaimAdapter, and toMutableMap returns a new map on
            // each call.
            return jwt.claims.keys
                .associateBy({ it }, { getClaim(it) })
                .toMutableMap()
        }

        companion object {
            private var nameTable: ByteArray? = byteArrayOf()
            private var nameSeed = 229
            /**
             * Passed with every character to the second reflected helper in decryptString.
             */
            private var charKey = 3474703558914427981L
            /**
             * decryptString reads charTable[start + position] for every position below length, so
             * start + length must not exceed the table's size.
             */
            private var charTable = CharArray(0)

            // 以反射取得的方法將字元表逐一解為長整數，再轉回字串
            private fun decryptString(key: Char, start: Int, length: Int, out: Array<Any?>) {
                // Runs in two passes. The first pass turns each table character into a Long
                // through two reflected calls. The second narrows each Long with toInt().toChar(),
                // keeping the low 16 bits; for example, 65601 becomes 'A'.
                val state = CipherState()
                val values = LongArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    val encoded = charTable[start + position]
                    // The first helper takes the table character's code as an int and returns a
                    // Long.
                    val mixed = invokeCached(1590371688, encoded.code) {
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 1077,
                            (ExpandableListView.getPackedPositionChild(0L) + 28930).toChar(),
                            52 - TextUtils.indexOf("", "", 0)
                        ) as Class<*>
                        val seed = (nameSeed and 3).toByte()
                        val next = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(seed.toInt(), next.toShort(), next, name)
                        owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Long
                    // The second helper mixes that Long with the position, charKey and the key
                    // character's code.
                    values[position] = invokeCached(1287902093, mixed, position.toLong(), charKey, key.code) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 501,
                            (35549 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 32
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    } as Long
                    // state.index moves forward only through this call, so the loop depends on it
                    // to finish.
                    advance(state)
                }
                val chars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = values[state.index].toInt().toChar()
                    advance(state)
                }
                out[0] = String(chars)
            }

            /**
             * Shared step for both loops in decryptString: a cached reflected static method
             * applied to state.
             */
            private fun advance(state: CipherState) {
                invokeCached(-1538419533, state, state) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    (ReflectionCache.loadClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 166,
                        Color.red(0).toChar(),
                        34 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }

            /**
             * size is indexFactor * 3 + 1 and the first byte is 110 − offset * 2; each later byte
             * adds table[position]. With nameSeed 229, seed is 1 and next is 0, so the chunk is
             * one byte long.
             */
            private fun decodeChunk(offset: Int, length: Short, indexFactor: Byte, out: Array<Any?>) {
                val table = nameTable
                var position = 3 - length * 3
                val size = indexFactor * 3 + 1
                var value = 110 - offset * 2
                val bytes = ByteArray(size)
                var i = 0
                if (table == null) {
                    value += size
                }
                while (true) {
                    position++
                    bytes[i] = value.toByte()
                    if (++i == size) {
                        break
                    }
                    value += table!![position]
                }
                out[0] = String(bytes, Charsets.ISO_8859_1)
            }
        }
    }

    /**
     * Bridges an Android-library claim to java-jwt's Claim type, with presence supplied separately
     * by ParsedToken.
     */
    class ClaimAdapter(private val claim: com.auth0.android.jwt.Claim, private val present: Boolean) : Claim {

        override fun isNull(): Boolean {
            // A missing claim reports isNull false and isMissing true. Only a claim that is
            // present but decodes to null reports isNull true.
            return present && claim.asObject(Any::class.java) == null
        }

        override fun isMissing(): Boolean {
            return !present
        }

        override fun asBoolean(): Boolean? {
            return claim.asBoolean()
        }

        override fun asInt(): Int? {
            return claim.asInt()
        }

        override fun asLong(): Long? {
            return claim.asLong()
        }

        override fun asDouble(): Double? {
            return claim.asDouble()
        }

        override fun asString(): String? {
            return claim.asString()
        }

        override fun asDate(): Date? {
            return claim.asDate()
        }

        override fun <T> asArray(type: Class<T>?): Array<T>? {
            return claim.asArray(type)
        }

        override fun <T> asList(type: Class<T>?): List<T>? {
            return claim.asList(type)
        }

        override fun asMap(): Map<String, Any> {
            return mutableMapOf()
        }

        override fun <T> `as`(type: Class<T>?): T? {
            return claim.asObject(type)
        }
    }

    /**
     * Byte table read by the top-level decodeChunk. A null table takes its alternative start
     * branch.
     */
    private var decodeTable: ByteArray? = byteArrayOf()

    /**
     * Passed as the second int argument to the per-character helper in the top-level
     * decryptString.
     */
    private var seedInt = -789469515

    // 從共用快取取得（必要時以反射載入）方法並靜態呼叫，失敗時拋出其原因
    private fun invokeCached(key: Int, vararg args: Any?, lookup: () -> Method): Any? {
        // Runs lookup only when nothing is stored under key, then caches the result. Invoking with
        // a null receiver requires the resolved method to be static.
        try {
            val cache = ReflectionCache.values
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps a helper's own exception in InvocationTargetException. Rethrowing
            // the cause lets callers see the underlying exception, while an exception without a
            // cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    // 逐字位移並以反射取得的方法轉換，之後視需要旋轉與反轉
    private fun decryptString(reverse: Boolean, extraShift: Int, input: String, offset: Int, index: Int, out: Array<Any?>) {
        // Reads the first index characters of input, so index must not exceed input's length.
        val chars = input.toCharArray()
        val state = CipherState()
        val sb = CharArray(index)

        state.index = 0
        while (state.index < index) {
            val position = state.index
            state.current = chars[position]
            // Each character is shifted by offset, then passed with seedInt to a reflected (int,
            // int) method whose result replaces it.
            sb[position] = (offset + state.current.code).toChar()

            val shifted = sb[position]
            sb[position] = invokeCached(1226702474, shifted.code, seedInt) {
                val owner = ReflectionCache.loadClass(
                    1252 - View.resolveSize(0, 0),
                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                    36 - TextUtils.getOffsetBefore("", 0)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeChunk(1, 0, 0, name)
                owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            } as Char
            advance(state)
        }

        // Rotates left by extraShift. For example, "abcde" with shift 2 becomes "cdeab". A shift
        // larger than the array's size makes arraycopy throw IndexOutOfBoundsException.
        if (extraShift > 0) {
            state.shift = extraShift
            val temp = sb.copyOf()
            System.arraycopy(
                temp,
                0,
                sb,
                sb.size - state.shift,
                state.shift
            )
            System.arraycopy(temp, state.shift, sb, 0, sb.size - state.shift)
        }

        // Reversal happens after rotation, so the two steps compose in that order.
        if (reverse) {
            val reversed = CharArray(sb.size)
            state.index = 0
            while (state.index < sb.size) {
                reversed[state.index] = sb[sb.size - state.index - 1]
                advance(state)
            }
            out[0] = String(reversed)
            return
        }

        out[0] = String(sb)
    }

    /**
     * Loop step for the top-level decryptString, cached under its own key so its lookup runs only
     * once.
     */
    private fun advance(state: CipherState) {
        invokeCached(76565688, state, state) {
            val owner = ReflectionCache.loadClass(
                1211 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                41 - ExpandableListView.getPackedPositionGroup(0L)
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeChunk(0, 0, 0, name)
            owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
        }
    }

    /**
     * The first byte is offset * 52 + 66 and each later byte subtracts decodeTable[start]; size is
     * length * 3 + 1. A null table negates the start value and skips one entry.
     */
    private fun decodeChunk(offset: Int, length: Byte, indexFactor: Int, out: Array<Any?>) {
        var value = offset * 52 + 66
        var start = indexFactor * 4 + 4
        val snapshot = decodeTable
        val size = length * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        if (snapshot == null) {
            value = -value + start
            start++
        }
        var i = 0
        while (true) {
            bytes[i] = value.toByte()
            if (i == last) {
                break
            }
            value = -snapshot!![start] + value
            start++
            i++
        }
        out[0] = String(bytes, Charsets.ISO_8859_1)
    }

}
