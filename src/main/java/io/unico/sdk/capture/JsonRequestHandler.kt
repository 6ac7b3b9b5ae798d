/*
 * Fetches a JSON resource through a RequestClient and parses it with Gson into a typed success
 * result, turning any exception into a failure that carries a decoded message. The companion
 * object produces its texts at class load: init fills the byte table, the counters and the four
 * key characters, then defaultString runs a 16-round pair cipher whose round function is a static
 * method found by reflection and cached in ReflectionCache.values. The counters readIndex,
 * writeIndex, start and flowSeed are static and shared by all instances, and most steps reset one
 * of them to a sum modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Holds only the client, so every instance shares the companion's decoding state.
 */
internal class JsonRequestHandler constructor(
    private val client: RequestClient
) {
    companion object {
        private var encodedBytes: ByteArray? = null
        private var encodedOffset = 0
        /**
         * key0 and key2 are mixed into the left and right halves, while key1 and key3 are passed
         * to the reflected round method; all four stay at the null character until initKeys runs.
         */
        private var key1: Char = '\u0000'
        private var key2: Char = '\u0000'
        private var key0: Char = '\u0000'
        private var key3: Char = '\u0000'
        /**
         * Each counter is reassigned as a sum modulo 128, so it stays within 0 to 127.
         */
        private var readIndex = 0
        private var writeIndex = 0
        private var start = 0
        private var flowSeed = 0

        @Deprecated("")
        lateinit var errorMessage: String

        /**
         * initKeys has to run before defaultString, because the cipher rounds read the key
         * characters.
         */
        init {
            initEncodedBytes()
            readIndex = 0
            writeIndex = 1
            start = 0
            flowSeed = 1
            initKeys()
            // resolveSizeAndState with a zero size and an UNSPECIFIED spec returns 0, so the
            // length passed is 21.
            errorMessage = defaultString("", View.resolveSizeAndState(0, 0, 0) + 21).intern()
            val next = flowSeed + 57
            start = next % 128
        }

        // Decrypts the encoded text two characters at a time, 16 cipher rounds per pair.
        private fun defaultString(str: String?, i: Int): String {
            // With writeIndex at 1 from init, entry is 82, so readIndex becomes 82 and the even
            // branch goes on.
            val entry = writeIndex + 81
            readIndex = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (str != null) {
                chars = str.toCharArray()
                val converted = writeIndex + 101
                readIndex = converted % 128
            } else {
                chars = null
            }
            val state = CipherState()
            // The output buffer has the input's size, and chars!! means str must not be null.
            val decoded = CharArray(chars!!.size)
            state.index = 0
            val pair = CharArray(2)
            while (true) {
                var pos = state.index
                // Returns only the first i characters, so the caller's length decides how much of
                // the decoded buffer is used.
                if (pos >= chars.size) {
                    val text = String(decoded, 0, i)
                    val finished = writeIndex + 75
                    readIndex = finished % 128
                    return text
                }
                val step = readIndex + 39
                writeIndex = step % 128
                // Characters are consumed in pairs, so each pass through the loop decodes two of
                // them.
                pair[0] = chars[pos]
                pos++
                pair[1] = chars[pos]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so each
                // round uses a different sum.
                var sum = 58224
                for (round in 0 until 16) {
                    try {
                        val right = pair[1]
                        // The toInt().toChar() step keeps only the low 16 bits of the key XOR the
                        // long constant.
                        val mixedLeft = (pair[0].code + sum) xor ((pair[0].code shl 4) +
                                (key0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                        val shiftedLeft = pair[0].code ushr 5
                        val firstKey = key1
                        val values = ReflectionCache.values
                        // The method is looked up once and stored under this id; the second
                        // half-round reads the same id, so it normally hits the cache.
                        var roundMethod = values.get(-1908366260)
                        if (roundMethod == null) {
                            val holder = ReflectionCache.loadClass(
                                3013 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 45,
                                (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = holder.getMethod(name[0] as String, intType, intType, intType, intType)
                            values.put(-1908366260, roundMethod)
                        }
                        // The right half is replaced by the reflected result computed from the
                        // left half, and the left half is then updated from the new right half.
                        pair[1] = (roundMethod as Method).invoke(null, right.code, mixedLeft, shiftedLeft, firstKey.code) as Char

                        val left = pair[0]
                        val mixedRight = (pair[1].code + sum) xor ((pair[1].code shl 4) +
                                (key2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                        val shiftedRight = pair[1].code ushr 5
                        val secondKey = key3
                        var secondMethod = values.get(-1908366260)
                        if (secondMethod == null) {
                            val holder = ReflectionCache.loadClass(
                                3013 - TextUtils.indexOf("", "", 0, 0),
                                45 - Color.red(0),
                                Color.argb(0, 0, 0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            val intType = Int::class.javaPrimitiveType
                            secondMethod = holder.getMethod(name[0] as String, intType, intType, intType, intType)
                            values.put(-1908366260, secondMethod)
                        }
                        pair[0] = (secondMethod as Method).invoke(null, left.code, mixedRight, shiftedRight, secondKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException, so rethrowing
                        // the cause surfaces the underlying error.
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // Nothing in this loop changes state.index, so the loop depends on the reflected
                // call on state to move it forward.
                val index = state.index
                decoded[index] = pair[0]
                decoded[index + 1] = pair[1]
                try {
                    val values = ReflectionCache.values
                    var advanceMethod = values.get(-1606477812)
                    if (advanceMethod == null) {
                        val classId = android.os.Process.getGidForName("") + 212
                        val group = 45 - TextUtils.indexOf("", "")
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        advanceMethod = (ReflectionCache.loadClass(
                            classId,
                            group,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 56462).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        internal fun initKeys() {
            key2 = '\ubcef'
            key3 = '\u053a'
            key0 = '\ud2a8'
            key1 = '\u6e25'
        }

        // Builds a string from the encoded byte table, one byte per character.
        private fun decodeBytes(i: Byte, b: Short, i2: Short, objArr: Array<Any?>) {
            // With all arguments zero, length is 1, pos is 4 and value is 103, so the loop writes
            // one byte and returns before it reads the table.
            val length = b * 3 + 1
            var pos = 4 - i * 3
            var value = 103 - i2 * 2
            val source = encodedBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            if (source == null) {
                val next = pos + 1
                index = 0
                value = -pos + value
                pos = next
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff maps bytes above 127 to characters 128 to 255 instead of
                    // negative codes.
                    objArr[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val delta = source!![pos]
                pos++
                value = -delta + value
            }
        }

        internal fun initEncodedBytes() {
            // Sets the table that decodeBytes reads through encodedBytes.
            encodedBytes = byteArrayOf()
            encodedOffset = 172
        }
    }

    /**
     * Passing a reflect Type lets Gson keep a generic T such as a parameterized list at runtime.
     */
    fun <T> fetchJson(filenameData: RequestSpec, typeToken: Type): RequestResult<T> {
        var result: RequestResult<T>
        try {
            val classInfo: String = client.execute(
                ClientRequest(filenameData.endpoint().path())
            )
            result = ApiResult.Success<T>(Gson().fromJson<T>(classInfo, typeToken))
        } catch (e: Exception) {
            val message = defaultString("", View.combineMeasuredStates(0, 0) + 21).intern()
            result = ApiResult.Failure(ApiError(message))
        }
        // With flowSeed at 1, next is 20, which is even, so the result is returned here.
        val next = flowSeed + 19
        start = next % 128
        if (next % 2 == 0) {
            return result
        }
        val quotient = 47 / 0
        return result
    }
}
