/*
 * Fetches a document from a remote API in two steps: it gets a token from tokenService, then posts
 * that token in a one-entry body to a path under the base URL from baseUrlProvider, and parses the
 * reply as iAcessoBioDocument. The path, body key and error-origin labels are not stored as
 * literals; each is rebuilt at run time by decodeString, which needs the companion's key and table
 * state to be set first. decodeString calls helper methods it finds through reflection and caches
 * in ReflectionCache under fixed integer keys, so each lookup runs once per process. If the token
 * step fails, the failure goes to errorReporter and the request still goes out with an empty
 * token.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * DocumentRepository backed by the injected request builder, URL provider and token service;
 * errorReporter is used only when extracting the token fails.
 */
class DocumentRepositoryImpl(
    private val requestBuilder: RequestBuilder,
    private val baseUrlProvider: BaseUrlProvider,
    private val tokenService: TokenService,
    private val errorReporter: ErrorReporter
) : DocumentRepository {

    companion object {

        // Lookup table and seed used to build reflective method names
        private var nameTable: ByteArray? = null
        private var nameSeed = 0

        // Counters for the branch checks spread over this class
        private var cipherSeed = 0
        /**
         * Each counter update takes the value modulo 128, so these stay in 0..127.
         */
        private var cipherState = 1
        private var branchSeed = 0
        private var branchState = 1

        // Round keys of the string decoder
        private var key0: Char = '\u0000'
        private var key1: Char = '\u0000'
        private var key2: Char = '\u0000'
        private var key3: Char = '\u0000'

        /**
         * These fields are assigned only once, in the companion init block, from the decoder's
         * output.
         */
        @Deprecated("")
        @JvmField
        var EMPTY: String = ""

        @Deprecated("")
        @JvmField
        var ORIGIN_DETAIL: String = ""

        @Deprecated("")
        @JvmField
        var ORIGIN_NAME: String = ""

        @Deprecated("")
        @JvmField
        var REQUEST_PATH: String = ""

        @Deprecated("")
        @JvmField
        var BODY_KEY: String = ""

        /**
         * The order of these steps matters: initNameTable and initKeys must run before the first
         * decodeString call, because the decoder reads key0..key3 and nameSeed.
         */
        init {
            nameSeed = 0
            initNameTable()
            cipherSeed = 0
            cipherState = 1
            branchSeed = 0
            branchState = 1
            initKeys()
            EMPTY = ""
            // With a positive global-action key timeout, the sign term is 1, so detailLength is 29
            // - 1 = 28.
            val detailLength = 29 - ViewConfiguration.getGlobalActionKeyTimeout().let { l -> if (l < 0L) -1 else if (l == 0L) 0 else 1 }
            val detailOut = arrayOfNulls<Any>(1)
            decodeString("", detailLength, detailOut)
            ORIGIN_DETAIL = (detailOut[0] as String).intern()
            // For any touch slop below 256, the shift gives 0, so nameLength is 12.
            val nameLength = (ViewConfiguration.getTouchSlop() shr 8) + 12
            val nameOut = arrayOfNulls<Any>(1)
            decodeString("", nameLength, nameOut)
            ORIGIN_NAME = (nameOut[0] as String).intern()
            // Thread priorities run from -20 to 19, so priority + 20 is at most 39, the shift by 6
            // gives 0, and pathLength is 5.
            val pathLength = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 5
            val pathOut = arrayOfNulls<Any>(1)
            decodeString("", pathLength, pathOut)
            REQUEST_PATH = (pathOut[0] as String).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            // A positive maximum volume makes the sign term 1, so keyLength is 5.
            val keyLength = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 4
            val keyOut = arrayOfNulls<Any>(1)
            decodeString("", keyLength, keyOut)
            BODY_KEY = (keyOut[0] as String).intern()
            val step = branchSeed + 121
            branchState = step % 128
            if (step % 2 == 0) {
                val trap = 28 / 0
            }
        }

        private fun initKeys() {
            key2 = '\u7851'
            key3 = '\udbd3'
            key0 = '\u07c6'
            key1 = '\u0783'
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 0
        }

        // Decodes an encoded string constant into out[0], keeping the first `length` chars
        private fun decodeString(text: String?, length: Int, out: Array<Any?>) {
            // text must be non-null and have an even number of chars, because each pass reads the
            // pair at cursor.index and cursor.index + 1.
            val entry = cipherSeed + 43
            cipherState = entry % 128
            val chars = text?.toCharArray()
            val cursor = CipherState()
            // result has the same size as the input, and only its first `length` chars are kept at
            // the end.
            val result = CharArray(chars!!.size)
            cursor.index = 0
            val pair = CharArray(2)
            while (cursor.index < chars.size) {
                val position = cursor.index
                pair[0] = chars[position]
                pair[1] = chars[position + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every
                // round mixes the pair with a different value.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = pair[1]
                    val mixHigh = (pair[0].code + sum) xor ((pair[0].code shl 4) + (key0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftHigh = pair[0].code ushr 5
                    val newHigh: Char
                    try {
                        // Both half-rounds read and write the same cache key, so whichever runs
                        // first does the reflective lookup and every later call reuses the cached
                        // Method.
                        var roundMethod = ReflectionCache.values[-1908366260]
                        if (roundMethod == null) {
                            val target = ReflectionCache.loadClass(
                                3013 - Color.red(0),
                                45 - TextUtils.indexOf("", "", 0),
                                (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                            ) as Class<*>
                            val seed = nameSeed.toByte()
                            val methodNameOut = arrayOfNulls<Any>(1)
                            // With nameSeed at 0, this passes start 0, count 0 and offset -1;
                            // decodeName then produces a one-character name without indexing
                            // nameTable.
                            decodeName(seed.toShort(), seed.toShort(), (seed - 1).toByte().toShort(), methodNameOut)
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = target.getMethod(methodNameOut[0] as String, intType, intType, intType, intType)
                            ReflectionCache.values[-1908366260] = roundMethod
                        }
                        newHigh = (roundMethod as Method).invoke(null, high.code, mixHigh, shiftHigh, key1.code) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap errors in InvocationTargetException, so the
                        // underlying cause is rethrown when one exists.
                        throw e.cause ?: e
                    }
                    // The high half is replaced first, and the low-half round on the next lines
                    // reads this new value, so the two updates cannot be swapped.
                    pair[1] = newHigh
                    val low = pair[0]
                    val mixLow = (pair[1].code + sum) xor ((pair[1].code shl 4) + (key2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftLow = pair[1].code ushr 5
                    val newLow: Char
                    try {
                        var roundMethod = ReflectionCache.values[-1908366260]
                        if (roundMethod == null) {
                            val target = ReflectionCache.loadClass(
                                3013 - KeyEvent.normalizeMetaState(0),
                                View.MeasureSpec.getSize(0) + 45,
                                TextUtils.indexOf("", "").toChar()
                            ) as Class<*>
                            val seed = nameSeed.toByte()
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seed.toShort(), (seed - 1).toByte().toShort(), methodNameOut)
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = target.getMethod(methodNameOut[0] as String, intType, intType, intType, intType)
                            ReflectionCache.values[-1908366260] = roundMethod
                        }
                        newLow = (roundMethod as Method).invoke(null, low.code, mixLow, shiftLow, key3.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLow
                    sum -= 40503
                }
                val index = cursor.index
                result[index] = pair[0]
                result[index + 1] = pair[1]
                try {
                    // The loop never moves cursor.index itself; it relies on this cached helper,
                    // called with the cursor as both arguments, to move it to the next pair.
                    var advanceMethod = ReflectionCache.values[-1606477812]
                    if (advanceMethod == null) {
                        advanceMethod = (ReflectionCache.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 211,
                            44 - android.os.Process.getGidForName(""),
                            (TextUtils.indexOf("", "") + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[-1606477812] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = cipherSeed + 9
                cipherState = next % 128
            }
            // length must not exceed result.size, or this String constructor throws.
            out[0] = String(result, 0, length)
        }

        // Builds a method name from the lookup table into out[0]
        private fun decodeName(start: Short, count: Short, offset: Short, out: Array<Any?>) {
            // The first byte is 103 - 4 * start; each later byte is the previous one minus
            // nameTable[position], and the loop writes count * 3 + 1 bytes in all.
            var value = 103 - start * 4
            val length = count * 3 + 1
            val table = nameTable
            var position = offset + 4
            val bytes = ByteArray(length)
            var index = 0
            // With no table, the start value is also reduced by the offset-derived position.
            if (table == null) {
                value -= position
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                position++
                if (next == length) {
                    // ISO-8859-1 maps each byte to one char, so the name has exactly `length`
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value -= table!![position]
                index = next
            }
        }
    }

    /**
     * The token call must finish before the request is built, because the token becomes the only
     * value in the POST body.
     */
    override suspend fun fetchDocument(input: String): ApiResult<iAcessoBioDocument> {
        val result: ApiResult<TokenResponse> =
            tokenService.fetchToken(input)
        val token = extractToken(result)
        val request = requestBuilder
            .withScope(RequestScope.DEFAULT)
            .withBaseUrl(baseUrlProvider.baseUrl())
            .withPath(
                run {
                    val pathOut = arrayOfNulls<Any>(1)
                    // lastIndexOf on an empty string returns -1, so the path length is 4 + 1 = 5.
                    decodeString("", 4 - TextUtils.lastIndexOf("", '0'), pathOut)
                    return@run (pathOut[0] as String).intern()
                }
            )
            .withBody(
                mutableMapOf(
                    run {
                        val keyOut = arrayOfNulls<Any>(1)
                        // Packed position 0 has group 0, so the body key length is 5.
                        decodeString("", ExpandableListView.getPackedPositionGroup(0L) + 5, keyOut)
                        return@run (keyOut[0] as String).intern()
                    } to token
                )
            )
            .post()
        // Gathers ErrorCode code strings, which FlagListKeys hands to the request's error handling
        // together with ErrorHandling.DEFAULT.
        val codes = ErrorCode.values()
        val messages = ArrayList<String>(codes.size)
        var index = 0
        while (index < codes.size) {
            val step = branchState + 117
            branchSeed = step % 128
            if (step % 2 != 0) {
                messages.add(codes[index].code())
                index += 49
                continue
            }
            messages.add(codes[index].code())
            index++
        }
        // execute parses the response into iAcessoBioDocument and returns it wrapped in an
        // ApiResult.
        return request
            .withErrorHandling(
                FlagListKeys(messages),
                ErrorHandling.DEFAULT
            )
            .execute(iAcessoBioDocument::class.java)
    }

    /**
     * Returns the token from a successful result and never throws for a failed one: any
     * non-Success result fails the cast, is reported, and leaves the token empty.
     */
    private fun extractToken(result: ApiResult<TokenResponse>): String {
        val step = branchState + 31
        branchSeed = step % 128
        var token = ""

        try {
            val extracted = (result as ApiResult.Success<TokenResponse>).data().token()
            if (step % 2 != 0) {
                val trap = 65 / 0
            }
            token = extracted
        } catch (e: Exception) {
            // The event carries the caught exception plus an origin made of two decoded labels, 12
            // and 28 chars long when both key calls return 0.
            errorReporter.report(
                ErrorEvent(
                    e,
                    ErrorOrigin(
                        run {
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString("", 12 - KeyEvent.getDeadChar(0, 0), nameOut)
                            return@run (nameOut[0] as String).intern()
                        },
                        run {
                            val detailOut = arrayOfNulls<Any>(1)
                            decodeString("", KeyEvent.keyCodeFromString("") + 28, detailOut)
                            return@run (detailOut[0] as String).intern()
                        }
                    )
                )
            )
        }
        // Callers get an empty string after a reported failure, so fetchDocument still sends its
        // request with an empty token.
        return token
    }
}
