/*
 * Sends a POST request whose base URL and body values come from local storage, and wraps the
 * outcome in a success or failure result. fetch reads two entries from default storage and one
 * from secure storage through requireValue and requireSecureValue, which build a StorageKey with
 * storageKey and throw a RemoteError when an entry is absent. The request path and body field
 * names come from decodeBlocks and decodeTable, which rebuild strings from companion state set up
 * in the init blocks. Both decoders route per-character work through invokeCached, which resolves
 * helper methods reflectively once and keeps them in ReflectionCache. The companion counters and
 * keys are shared by every instance of the class.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ApiResult as RemoteResult

/**
 * Implements RemoteRepository on top of a RequestBuilder for the HTTP call and a StorageReader for
 * the stored inputs, both supplied through the constructor and held for the instance's lifetime.
 */
internal class RemoteRepositoryImpl(
    private val requestBuilder: RequestBuilder,
    private val valueStore: StorageReader
) : RemoteRepository {

    /**
     * Any Exception thrown while reading storage or building and executing the request, including
     * the RemoteError from the require helpers, reaches the outer catch and becomes
     * Failure(RequestFailed), so a missing stored value and a transport error look the same to
     * callers.
     */
    override suspend fun fetch(request: RemoteRequest): RemoteResult<RemoteResponse> =
        try {
            // All three stored inputs are read before the builder is touched, so a missing entry
            // stops the call before any request is built.
            val baseUrl = requireValue(request.urlKey())
            val value = requireValue(request.valueKey())
            val secureValue = requireSecureValue(request.secureValueKey())
            // The builder is configured step by step and execute runs only after method, base URL,
            // path and body are set. The body maps decoded names to a decoded constant, the stored
            // value, the secure value and request.payload().
            val response = requestBuilder
                .method(HttpMethod.POST)
                .baseUrl(baseUrl)
                .path(decodeBlocks("", (ViewConfiguration.getScrollBarSize() shr 8) + 48).intern())
                .body(
                    mutableMapOf(
                        decodeBlocks("", 12 - ExpandableListView.getPackedPositionGroup(0L)).intern() to
                            decodeBlocks("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 16).intern(),
                        decodeBlocks("", 6 - Color.argb(0, 0, 0, 0)).intern() to value,
                        decodeTable("", true, intArrayOf()).intern() to secureValue,
                        decodeTable("", true, intArrayOf()).intern() to request.payload()
                    )
                )
                .execute(RemoteResponse::class.java)

            // This inner try separates a response that arrived but could not be extracted or cast
            // to RemoteResponse, reported as InvalidResponse, from a failure of the request
            // itself.
            try {
                RemoteResult.Success(ApiResults.extractValue(response) as RemoteResponse)
            } catch (e: Exception) {
                RemoteResult.Failure(RemoteError.InvalidResponse)
            }
        } catch (e: Exception) {
            RemoteResult.Failure(RemoteError.RequestFailed)
        }

    // Reads a value stored under the secure storage type; fails when it is absent.
    private fun requireSecureValue(key: String): String {
        val step = callStep + 1
        callParity = step % 128
        if (step % 2 != 0) {
            // The secure type gives the key a namespace separate from requireValue's, so the same
            // name can hold different default and secure entries; a null read becomes
            // MissingSecureValue.
            val value = valueStore.read(storageKey(key, StorageType.SECURE))
                ?: throw RemoteError.MissingSecureValue
            val next = callStep + 25
            callParity = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }
        valueStore.read(storageKey(key, StorageType.SECURE))
        throw NullPointerException()
    }

    // Reads a value stored under the default storage type; fails when it is absent.
    private fun requireValue(key: String): String {
        val step = callParity + 75
        callStep = step % 128
        // A null read becomes MissingValue, which fetch's outer catch turns into RequestFailed.
        val value = valueStore.read(storageKey(key, StorageType.DEFAULT))
        if (value == null) {
            val next = callParity + 17
            callStep = next % 128
            throw RemoteError.MissingValue
        }
        val next = callStep + 1
        callParity = next % 128
        return value
    }

    /**
     * Everything here is static, so it is shared by all instances and initialized once, in textual
     * order, when the companion first loads.
     */
    private companion object {

        /**
         * Source bytes for methodName, set by initNameBytes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Key and mask pairs for the two half-updates of each decodeBlocks round, set by initKeys
         * before any decoding runs.
         */
        private var secondRoundKey = '\u0000'
        private var secondRoundMask = '\u0000'
        private var firstRoundKey = '\u0000'
        private var firstRoundMask = '\u0000'
        /**
         * Source characters for decodeTable; each is mapped through a cached helper before a slice
         * is taken.
         */
        private var charTable: CharArray? = null
        /**
         * Counters shared across the decode and storage helpers; every update takes a sum modulo
         * 128, which keeps them in 0..127.
         */
        private var decodeStep = 0
        private var decodeParity = 0
        private var callStep = 0
        private var callParity = 0

        /**
         * This block must precede the field initializers below, because those call decodeBlocks,
         * decodeTable and methodName, which read the keys, the table and nameBytes assigned here.
         */
        init {
            initNameBytes()
            decodeStep = 0
            decodeParity = 1
            callStep = 0
            callParity = 1
            initKeys()
        }

        /**
         * Computed once at class load; each length argument is a fixed base plus a term read at
         * runtime.
         */
        var requestPath: String =
            decodeBlocks("", TextUtils.getOffsetAfter("", 0) + 48).intern()

        var thirdFieldName: String = decodeTable("", true, intArrayOf()).intern()

        var fourthFieldName: String = decodeTable("", true, intArrayOf()).intern()

        var secondFieldName: String =
            decodeBlocks("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 6).intern()

        var firstFieldValue: String =
            decodeBlocks("", KeyEvent.getDeadChar(0, 0) + 16).intern()

        var firstFieldName: String = run {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            decodeBlocks("", (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 12).intern()
        }

        init {
            val step = callParity + 77
            callStep = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Pairs a name with its storage type, which is how the same name addresses separate
         * default and secure entries.
         */
        private fun storageKey(name: String, type: StorageType): StorageKey {
            val key = StorageKey(name, type)
            val step = callStep + 75
            callParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return key
        }

        /**
         * Sets the state that both decoders read; if it ran after the field initializers, the
         * decoders would see the default zero chars and a null table.
         */
        private fun initKeys() {
            secondRoundKey = '\u30d0'
            secondRoundMask = '\u9421'
            firstRoundKey = '\u1058'
            firstRoundMask = '\u94b9'
            charTable = charArrayOf()
        }

        /**
         * Sets the byte source and seed read by methodName.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 109
        }

        // Looks up a reflective helper method in the shared cache, resolving it on first use,
        // and invokes it; failures are rethrown as their underlying cause when there is one.
        private fun invokeCached(key: Int, args: Array<out Any?>, resolve: () -> Method): Any? {
            try {
                // Entries are keyed by an Int id, so each helper is resolved through resolve() on
                // first use and reused afterward, and class loading happens at most once per id
                // unless resolution fails.
                val cache = ReflectionCache.values
                var method = cache[key]
                if (method == null) {
                    method = resolve()
                    cache[key] = method
                }
                // The null receiver means the cached helper is invoked as a static method.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a helper's own exception in InvocationTargetException;
                // rethrowing the cause lets callers see the helper's exception directly.
                throw e.cause ?: e
            }
        }

        // Decodes a string by running 16 rounds over each pair of characters.
        private fun decodeBlocks(s: String, length: Int): String {
            val entry = decodeParity + 61
            decodeStep = entry % 128
            // cursor.position marks the start of the current pair in both source and output.
            val source = s.toCharArray()
            val cursor = CipherState()
            val output = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            while (true) {
                var index = cursor.position
                if (index >= source.size) {
                    break
                }
                // Each outer pass takes two source characters into block and later writes them
                // back at position and position + 1, so the output needs room for both.
                val step = decodeStep + 15
                decodeParity = step % 128
                var sum = 58224
                if (step % 2 == 0) {
                    block[1] = source[index]
                    block[0] = source[index]
                } else {
                    block[0] = source[index]
                    index++
                    block[1] = source[index]
                }
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so round r
                // uses 58224 - 40503 * r. For example, round 1 uses 17721 and round 2 uses -22782,
                // because sum is a plain Int that goes negative.
                var round = 0
                while (round < 16) {
                    // The high half is updated from the low half. The mix adds sum to block[0] and
                    // XORs the result with block[0] shifted left 4 plus a char derived from
                    // firstRoundKey. The cached helper then combines this with the old high half,
                    // the low half shifted right 5 and firstRoundMask, and returns a Char.
                    val high = block[1]
                    val mixedHigh = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (firstRoundKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedHigh = block[0].code ushr 5
                    block[1] = invokeCached(
                        -1908366260,
                        arrayOf(high.code, mixedHigh, shiftedHigh, firstRoundMask.code)
                    ) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val minVolume = AudioTrack.getMinVolume()
                        (ReflectionCache.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 3012,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 45,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>).getMethod(
                            methodName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    } as Char

                    // The low half is then updated the same way, using the new high half together
                    // with secondRoundKey and secondRoundMask, so swapping the order of the two
                    // updates would change every result.
                    val low = block[0]
                    val mixedLow = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (secondRoundKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedLow = block[1].code ushr 5
                    block[0] = invokeCached(
                        -1908366260,
                        arrayOf(low.code, mixedLow, shiftedLow, secondRoundMask.code)
                    ) {
                        (ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3013,
                            45 - TextUtils.getOffsetAfter("", 0),
                            (TextUtils.indexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>).getMethod(
                            methodName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    } as Char
                    sum -= 40503
                    round++
                }
                // The transformed pair goes back to the slots it came from, and the cached helper
                // then moves the cursor on.
                val position = cursor.position
                output[position] = block[0]
                output[position + 1] = block[1]
                // Advances the cursor to the next pair.
                invokeCached(-1606477812, arrayOf(cursor, cursor)) {
                    (ReflectionCache.loadClass(
                        210 - TextUtils.lastIndexOf("", '0', 0),
                        45 - TextUtils.indexOf("", "", 0),
                        (56463 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            // Only the first length chars are kept; a length larger than the source size makes the
            // String constructor throw IndexOutOfBoundsException.
            val result = String(output, 0, length)
            val exit = decodeStep + 71
            decodeParity = exit % 128
            return result
        }

        // Decodes a string from the shared character table: spec holds offset, length, shift and rotation.
        private fun decodeTable(s: String?, reverse: Boolean, spec: IntArray): String {
            val entry = decodeParity + 107
            var step = entry % 128
            decodeStep = step
            var flags: ByteArray? = null
            // A non-null s supplies one flag byte per output char, and each flag chooses which of
            // two helpers mixes that char.
            if (s != null) {
                step += 39
                decodeParity = step % 128
                flags = s.toByteArray(charset(""))
            }
            val cursor = CipherState()
            // spec must hold at least four entries, in the order offset, length, shift and
            // rotation.
            val offset = spec[0]
            val length = spec[1]
            val shift = spec[2]
            val rotation = spec[3]
            var table = charTable
            // Every table char goes through a cached helper into a fresh copy, and that copy is
            // the array sliced below; the shared charTable itself is left unchanged.
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    val next = decodeStep + 85
                    decodeParity = next % 128
                    decoded[i] = invokeCached(183929420, arrayOf(table[i].code)) {
                        (ReflectionCache.loadClass(
                            1048 - View.getDefaultSize(0, 0),
                            (ViewConfiguration.getTouchSlop() shr 8) + 60,
                            (7349 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                        ) as Class<*>).getMethod(methodName(0, 0, 0 or 7), Int::class.javaPrimitiveType)
                    } as Char
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Takes length chars of the table, starting at offset.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val i = cursor.index
                    if (i >= length) {
                        chars = mixed
                        break
                    }
                    if (flags[i].toInt() == 1) {
                        val next = decodeParity + 25
                        decodeStep = next % 128
                        mixed[i] = invokeCached(-1886657437, arrayOf(chars[i].code, previous.code)) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            (ReflectionCache.loadClass(
                                963 - TextUtils.indexOf("", ""),
                                42 - TextUtils.indexOf("", '0', 0, 0),
                                ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>).getMethod(
                                methodName(0, 0, 0 or 6),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        } as Char
                    } else {
                        mixed[i] = invokeCached(1583391445, arrayOf(chars[i].code, previous.code)) {
                            (ReflectionCache.loadClass(
                                2969 - TextUtils.indexOf("", '0'),
                                42 - MotionEvent.axisFromString(""),
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>).getMethod(
                                methodName(0, 0, 0 + 5),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        } as Char
                    }
                    previous = mixed[cursor.index]
                    // Advances the cursor to the next character.
                    invokeCached(-1833498568, arrayOf(cursor, cursor)) {
                        (ReflectionCache.loadClass(
                            Color.rgb(0, 0, 0) + 16777357,
                            33 - TextUtils.lastIndexOf("", '0', 0),
                            (Process.myTid() shr 22).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                }
            }
            // Rotates the chars left by rotation places. For example, with length 5 and rotation
            // 2, split is 3, so copy[0..1] move to chars[3..4] and copy[2..4] move to chars[0..2],
            // which turns "abcde" into "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Writes the chars in reverse order into a fresh array that replaces chars.
            if (reverse) {
                val next = decodeParity + 59
                decodeStep = next % 128
                val reversed: CharArray
                if (next % 2 != 0) {
                    reversed = CharArray(length)
                    cursor.index = 1
                } else {
                    reversed = CharArray(length)
                    cursor.index = 0
                }
                while (true) {
                    val i = cursor.index
                    if (i >= length) {
                        break
                    }
                    reversed[i] = chars[length - i - 1]
                    cursor.index = i + 1
                }
                chars = reversed
            }
            // Subtracts spec[2] from every char code; for example, a shift of 3 turns 'd' (100)
            // into 'a' (97). A zero or negative shift leaves the chars unchanged.
            if (shift > 0) {
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= length) {
                        break
                    }
                    val next = decodeStep + 93
                    decodeParity = next % 128
                    chars[i] = (chars[i].code - spec[2]).toChar()
                    i++
                }
            }
            return String(chars)
        }

        // Builds the name of a reflective helper method from the name bytes.
        private fun methodName(first: Int, second: Int, third: Int): String {
            // The result has 1 - 4 * second bytes. The first byte is third + 103, and each later
            // byte adds the next nameBytes entry, read from index 4 - 2 * first, to the running
            // value. With first and second both 0 the loop writes one byte and returns at once, so
            // third 7 yields a single char with code 110.
            var index = 4 - first * 2
            var value = third + 103
            val size = 1 - second * 4
            val bytes = nameBytes
            val result = ByteArray(size)
            var position = -1
            val last = size - 1
            // With no name bytes, the starting value is last + index instead of third + 103.
            if (bytes == null) {
                value = last + index
                index++
                position = -1
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // Each byte is masked with 0xff before the char conversion, so bytes above 127
                    // give codes 128..255 rather than being sign-extended.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                value += bytes!![index]
                index++
            }
        }
    }
}
