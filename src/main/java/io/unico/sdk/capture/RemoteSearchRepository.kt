/*
 * Sends a search request with an identifier, two values and the code of each SearchCapability
 * constant to a remote endpoint, and wraps the outcome in a success or failure result. search
 * fetches a token, encodes the request, configures a POST builder with a base URL and a path
 * chosen by resolvePath, adds two headers, then sendRequest sets the body format and executes.
 * Header names, the fixed header value and both paths are built at runtime by the companion's
 * decoders. Those decoders read alphabets and a name table that initAlphabets and initNameTable
 * must set first. Four shared counters are advanced by nearly every method and their parity picks
 * branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ApiError as RequestException
import io.unico.sdk.capture.BodyEncoder as PayloadEncoder
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.CipherState as CipherRange
import io.unico.sdk.capture.ContentType as PayloadFormat

/**
 * Keeps only its injected collaborators. All decoding state and decoded strings live in the
 * companion object, so they are shared by every instance.
 */
internal class RemoteSearchRepository(
    private val requestBuilder: RequestBuilder,
    private val tokenService: TokenService,
    private val endpointConfig: EndpointConfig,
    private val payloadEncoder: PayloadEncoder
) : SearchRepository {

    /**
     * Returns Success only when sendRequest yields a non-null response, and Failure with a default
     * RequestError when it yields null. Only RequestException is caught and turned into a Failure.
     * Any other exception from the token service, encoder or builder propagates to the caller.
     */
    override suspend fun search(
        identifier: String,
        primaryValue: String,
        secondaryValue: String
    ): RequestResult<SearchResponse> =
        try {
            // The token is converted by ApiResultMapper.toHeaderValue before it is used as a
            // header value. A RequestException thrown while fetching it is caught by the handler
            // below.
            val token = ApiResultMapper.toHeaderValue(tokenService.fetchToken(identifier))
            val request = SearchRequest(
                identifier,
                primaryValue,
                secondaryValue,
                SearchCapability.values().map { it.code() }
            )
            val payload = payloadEncoder.encode(request)
            // The path is resolved on each call, so a change in SdkEnvironment between calls
            // changes the target path.
            val builder = requestBuilder.method(HttpMethod.POST)
                .baseUrl(endpointConfig.baseUrl())
                .path(resolvePath())
            // The header name is decoded again on each call with the same arguments init uses for
            // fixedHeaderName; the companion property is not read here. Each decode also advances
            // the shared decode counters.
            val fixedNameOut = arrayOfNulls<Any>(1)
            decodeShuffled("", intArrayOf(), false, fixedNameOut)
            val fixedName = (fixedNameOut[0] as String).intern()
            val fixedValueOut = arrayOfNulls<Any>(1)
            decodeShuffled("", intArrayOf(), false, fixedValueOut)
            val fixedValue = (fixedValueOut[0] as String).intern()
            val tokenNameOut = arrayOfNulls<Any>(1)
            // The offset depends on a device value. For any maximum drawing cache size below
            // 16777216 the right shift by 24 yields 0, so the offset is 127, the same one init
            // uses for the default path.
            decodeIndexed((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127, null, null, "", tokenNameOut)
            // mutableMapOf keeps insertion order. If both names decode to the same string, the
            // token entry replaces the fixed entry and only one header is sent.
            val headers = builder.headers(
                mutableMapOf(
                    fixedName to fixedValue,
                    (tokenNameOut[0] as String).intern() to token
                )
            )
            // sendRequest is an extension on the builder returned by headers, so the body is
            // attached to the fully configured request.
            val response = headers.sendRequest(payload)
            if (response != null) {
                ApiResult.Success(response)
            } else {
                ApiResult.Failure(RequestError())
            }
        } catch (err: RequestException) {
            val message = err.message
            // A null exception message becomes an empty string, so the failure always carries a
            // non-null message.
            ApiResult.Failure(RequestError(message = message ?: ""))
        }

    /**
     * Picks the body format from SdkEnvironment, then executes and expects a SearchResponse. A
     * null from valueOrNull makes search report a Failure.
     */
    private suspend fun RequestBuilder.sendRequest(payload: EncodedPayload): SearchResponse? {
        val step = flowStep + 29
        // This only advances the flow counter; nothing here branches on it. After init flowStep is
        // 35 once resolvePath has run, so step is 64 and flowSeed becomes 64.
        flowSeed = step % 128
        if (SdkEnvironment.isAlternate()) {
            body(payload, PayloadFormat.ALTERNATE)
        } else {
            body(payload, PayloadFormat.DEFAULT)
        }
        return ApiResults.valueOrNull(execute(SearchResponse::class.java))
    }

    /**
     * The companion's init block runs once, on first access. It decodes every lateinit string
     * below, so the decoders and tables must be ready before the block's decode calls.
     */
    internal companion object {
        @Deprecated("")
        lateinit var defaultPath: String

        @Deprecated("")
        lateinit var alternatePath: String

        @Deprecated("")
        lateinit var tokenHeaderName: String

        @Deprecated("")
        lateinit var fixedHeaderName: String

        @Deprecated("")
        lateinit var fixedHeaderValue: String

        /**
         * useCharInput and useByteInput pick the input mode of decodeIndexed; initAlphabets sets
         * both to true, which selects the byte mode.
         */
        private var useCharInput = false
        private var shuffleAlphabet: CharArray? = null
        /**
         * indexKey is not used directly. A reflected method transforms it into the key that
         * decodeIndexed subtracts or divides by.
         */
        private var indexKey = 0
        private var useByteInput = false
        private var indexAlphabet: CharArray? = null
        /**
         * nameBytes is the difference table that decodeName walks to build reflected method names.
         */
        private var nameBytes: ByteArray? = null
        private var nameTag = 0

        // Counters whose parity steers the guard branches; the guarded paths are never meant to run.
        private var decodeSeed = 0
        private var decodeStep = 0
        private var flowSeed = 0
        private var flowStep = 0

        /**
         * The order matters. The name table and the alphabets are set before the first decode, and
         * the counters are reset between them. The decoders change only decodeSeed and decodeStep,
         * so flowStep is still 1 at the final check. That makes step 114, which is even, so no
         * exception is thrown and flowSeed becomes 114.
         */
        init {
            initNameTable()
            decodeSeed = 0
            decodeStep = 1
            flowSeed = 0
            flowStep = 1
            initAlphabets()
            val defaultPathOut = arrayOfNulls<Any>(1)
            // TextUtils.indexOf returns -1 when the character is absent, so the offset is 126 -
            // (-1) = 127.
            decodeIndexed(126 - TextUtils.indexOf("", '0', 0), null, null, "", defaultPathOut)
            defaultPath = (defaultPathOut[0] as String).intern()
            val alternatePathOut = arrayOfNulls<Any>(1)
            decodeShuffled("", intArrayOf(), true, alternatePathOut)
            alternatePath = (alternatePathOut[0] as String).intern()
            val tokenHeaderOut = arrayOfNulls<Any>(1)
            // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39. Shifting right by
            // 6 gives 0, so the offset is always 127.
            decodeIndexed(((Process.getThreadPriority(0) + 20) shr 6) + 127, null, null, "", tokenHeaderOut)
            tokenHeaderName = (tokenHeaderOut[0] as String).intern()
            val fixedNameOut = arrayOfNulls<Any>(1)
            decodeShuffled("", intArrayOf(), false, fixedNameOut)
            fixedHeaderName = (fixedNameOut[0] as String).intern()
            val fixedValueOut = arrayOfNulls<Any>(1)
            decodeShuffled("", intArrayOf(), false, fixedValueOut)
            fixedHeaderValue = (fixedValueOut[0] as String).intern()
            val step = flowStep + 113
            flowSeed = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * The decoders read these fields on every call rather than copying them, so calling this
         * again resets what all later decodes use. Setting both flags true routes decodeIndexed to
         * its byte input path.
         */
        fun initAlphabets() {
            shuffleAlphabet = charArrayOf()
            indexAlphabet = charArrayOf()
            indexKey = 91495527
            useCharInput = true
            useByteInput = true
        }

        /**
         * Must run before any decoder performs its first reflected lookup, because decodeName
         * reads nameBytes to build method names. When the table is null, decodeName computes its
         * first value from the start position instead.
         */
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameTag = 68
        }

        /**
         * Returns the alternate path when SdkEnvironment reports the alternate environment,
         * otherwise the default path. Each path is decoded with the same arguments init used for
         * the matching companion property. On the first call after init, flowSeed is 114 and step
         * is 163, which is odd, so the second branch runs and flowStep becomes 35.
         */
        private fun resolvePath(): String {
            val step = flowSeed + 49
            flowStep = step % 128
            val useAlternate: Boolean
            if (step % 2 == 0) {
                useAlternate = SdkEnvironment.isAlternate()
                // Always throws; guards a branch that the counters never select.
                val guard = 64 / 0
            } else {
                useAlternate = SdkEnvironment.isAlternate()
            }
            val path: String
            if (useAlternate) {
                val pathOut = arrayOfNulls<Any>(1)
                decodeShuffled("", intArrayOf(), true, pathOut)
                path = (pathOut[0] as String).intern()
                val branchStep = flowSeed + 35
                flowStep = branchStep % 128
            } else {
                val pathOut = arrayOfNulls<Any>(1)
                // getTrimmedLength("") is 0, so the offset is 127, matching the arguments used for
                // defaultPath in init.
                decodeIndexed(TextUtils.getTrimmedLength("") + 127, null, null, "", pathOut)
                path = (pathOut[0] as String).intern()
            }
            // Tracing the first call: the default branch gives 35 + 49 = 84, and the alternate
            // branch sets flowStep to 21 and gives 70. Both are even, so the path is returned at
            // the early return.
            val endStep = flowStep + 49
            flowSeed = endStep % 128
            if (endStep % 2 == 0) {
                return path
            }
            val guard = 18 / 0
            return path
        }

        // Decodes a string from a slice of the shuffle alphabet, optionally mixed, rotated, reversed and shifted.
        private fun decodeShuffled(input: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // Any non-null input produces a mask, so the mixing step below runs whenever input is
            // not null. The mask must have at least length bytes.
            val mask = if (input != null) input.toByteArray(charset("")) else null
            val cursor = CipherState()
            // params must hold at least four entries: start and length of the slice taken from the
            // alphabet, the amount subtracted from each character, and the left rotation.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // Each alphabet symbol is mapped through a reflected static method. Only the local
            // copy is replaced and the field keeps its original contents, so this mapping repeats
            // on every call.
            var alphabet = shuffleAlphabet
            if (alphabet != null) {
                val size = alphabet.size
                val decodedAlphabet = CharArray(size)
                for (index in 0 until size) {
                    val symbol = alphabet[index]
                    decodedAlphabet[index] = try {
                        // The Method is looked up once and then cached in ReflectionCache.values
                        // under a fixed integer key. Its class comes from
                        // ReflectionCache.loadClass and its name from decodeName. It is invoked
                        // with a null receiver, so it must be static.
                        val values = ReflectionCache.values
                        var method: Any? = values[183929420]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1048 - Color.alpha(0),
                                60 - Color.green(0),
                                (Color.argb(0, 0, 0, 0) + 7349).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val two = (zero + 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), two.toInt(), (two - 3).toByte().toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.java)
                            values[183929420] = method
                        }
                        (method as Method).invoke(null, symbol.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions from the target in
                        // InvocationTargetException; this rethrows the underlying cause, or the
                        // exception itself when it has no cause.
                        throw e.cause ?: e
                    }
                }
                val step = decodeSeed + 121
                decodeStep = step % 128
                alphabet = decodedAlphabet
            }
            var chars = CharArray(length)
            // System.arraycopy throws IndexOutOfBoundsException unless start + length fits within
            // the mapped alphabet.
            System.arraycopy(alphabet, start, chars, 0, length)
            // Each output character combines the current slice character with the previous output
            // character through one of two reflected methods. A mask byte of 1 selects the first
            // method, and any other value selects the second. The previous character starts as
            // code 0, so every output depends on all the outputs before it.
            if (mask != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        val step = decodeSeed + 101
                        decodeStep = step % 128
                        chars = mixed
                        break
                    }
                    if (mask[position].toInt() == 1) {
                        val current = chars[position]
                        mixed[position] = try {
                            val values = ReflectionCache.values
                            var method: Any? = values[-1886657437]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    963 - TextUtils.getOffsetBefore("", 0),
                                    ExpandableListView.getPackedPositionGroup(0L) + 43,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val one = (zero + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), one.toInt(), (-one).toByte().toShort(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                                values[-1886657437] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[position]
                        mixed[position] = try {
                            val values = ReflectionCache.values
                            var method: Any? = values[1583391445]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2970 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    42 - TextUtils.indexOf("", '0'),
                                    TextUtils.getOffsetBefore("", 0).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), zero.toInt(), (zero - 1).toByte().toShort(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                                values[1583391445] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // This chains the character just written into the next position's computation.
                    previous = mixed[cursor.index]
                    // Nothing else in this loop changes cursor.index, so the loop advances only
                    // through this reflected call on the cursor.
                    try {
                        val values = ReflectionCache.values
                        var method: Any? = values[-1833498568]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            method = (ReflectionCache.loadClass(
                                141 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                KeyEvent.getDeadChar(0, 0) + 34,
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val step = decodeStep + 109
                    decodeSeed = step % 128
                }
            }
            // This rotates left by rotation places. For example, "ABCDE" with rotation 2 gives
            // split 3, the copy's "AB" moves to the end and "CDE" to the front, so the result is
            // "CDEAB". A rotation larger than length makes split negative and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val step = decodeStep + 77
                decodeSeed = step % 128
                val reversed = CharArray(length)
                var position = 0
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    if (position >= length) {
                        break
                    }
                    val innerStep = decodeStep + 61
                    decodeSeed = innerStep % 128
                    if (innerStep % 2 != 0) {
                        reversed[position] = chars[(length shr position) / 1]
                        position = position shr 0
                        continue
                    }
                    // Position p takes the character at length - p - 1, so with length 4 position
                    // 0 receives the last character and position 3 the first.
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                val endStep = decodeStep + 33
                decodeSeed = endStep % 128
                chars = reversed
            }
            // params[2] is subtracted from each character's code, and the result is truncated to
            // 16 bits. For example, 'D' with a shift of 3 becomes 'A'. A shift of zero or less
            // leaves the characters unchanged.
            if (shift > 0) {
                val step = decodeStep + 89
                decodeSeed = step % 128
                var position = 0
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    if (position >= length) {
                        break
                    }
                    val innerStep = decodeSeed + 93
                    decodeStep = innerStep % 128
                    chars[position] = chars[position] - params[2]
                    position++
                }
            }
            // The result is returned through out[0], which every caller casts to String and
            // interns.
            out[0] = String(chars)
        }

        // Decodes a string by looking up its symbols in the index alphabet.
        private fun decodeIndexed(offset: Int, text: String?, indices: IntArray?, encoded: String?, out: Array<Any?>) {
            // Each input mode needs its own argument. The byte mode needs encoded, the index mode
            // needs indices, and the character mode needs text; the other two may be null. When
            // encoded is null, bytes stays null.
            var source: Any? = encoded
            var step = decodeStep
            val entryStep = step + 75
            decodeSeed = entryStep % 128
            if (encoded != null) {
                step += 79
                decodeSeed = step % 128
                if (step % 2 != 0) {
                    encoded.toByteArray(charset(""))
                    throw NullPointerException()
                }
                source = encoded.toByteArray(charset(""))
            }
            val bytes = source as ByteArray?
            val chars = if (text != null) text.toCharArray() else null
            val range = CipherRange()
            var alphabet = indexAlphabet
            // This is the same per-call symbol mapping as in decodeShuffled, with its own cache
            // key. The field is not modified.
            if (alphabet != null) {
                val size = alphabet.size
                val decodedAlphabet = CharArray(size)
                for (index in 0 until size) {
                    val loopStep = decodeSeed + 55
                    decodeStep = loopStep % 128
                    val symbol = alphabet[index]
                    decodedAlphabet[index] = try {
                        val values = ReflectionCache.values
                        var method: Any? = values[-1704588320]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                AndroidCharacter.getMirror('0').code + 1299,
                                36 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (KeyEvent.getDeadChar(0, 0) + 32642).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val three = (zero + 3).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), three.toInt(), (three - 4).toByte().toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.java)
                            values[-1704588320] = method
                        }
                        (method as Method).invoke(null, symbol.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                alphabet = decodedAlphabet
            }
            val currentKey = indexKey
            // The key is computed from indexKey by a reflected static method on every call, then
            // subtracted from or divides each looked-up alphabet character.
            val key = try {
                val values = ReflectionCache.values
                var method: Any? = values[-1023055513]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val classKey = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2294
                    val nameSeed = MotionEvent.axisFromString("") + 43
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = ReflectionCache.loadClass(
                        classKey,
                        nameSeed,
                        (40274 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), zero.toInt() or 7, (-1).toShort(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.java)
                    values[-1023055513] = method
                }
                (method as Method).invoke(null, currentKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // useByteInput takes precedence. When it is false, useCharInput decides between the
            // index input and the text input.
            if (useByteInput) {
                val byteStep = decodeSeed + 69
                decodeStep = byteStep % 128
                range.length = bytes!!.size
                val decoded = CharArray(range.length)
                range.index = 0
                while (true) {
                    val position = range.index
                    var limit = range.length
                    if (position >= limit) {
                        out[0] = String(decoded)
                        return
                    }
                    val innerStep = decodeStep + 77
                    decodeSeed = innerStep % 128
                    if (innerStep % 2 != 0) {
                        limit += 0
                        decoded[position] = (alphabet!![bytes[limit / position] + offset].code / key).toChar()
                        try {
                            val values = ReflectionCache.values
                            var method: Any? = values[1172771494]
                            if (method == null) {
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val classKey = 3177 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
                                val nameSeed = TextUtils.lastIndexOf("", '0') + 53
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                method = (ReflectionCache.loadClass(
                                    classKey,
                                    nameSeed,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values[1172771494] = method
                            }
                            (method as Method).invoke(null, range, range)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        limit--
                        decoded[position] = alphabet!![bytes[limit - position] + offset] - key
                        // Like the cursor in decodeShuffled, range.index advances only through
                        // this reflected call, since the loop never increments it itself.
                        try {
                            val values = ReflectionCache.values
                            var method: Any? = values[1172771494]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0') + 3177,
                                    (KeyEvent.getMaxKeyCode() shr 16) + 52,
                                    (48 - AndroidCharacter.getMirror('0').code).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values[1172771494] = method
                            }
                            (method as Method).invoke(null, range, range)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            } else {
                // The index mode advances its own position and subtracts the offset from each
                // index instead of adding it. It also reads from the end: with indices of size 2,
                // position 0 uses indices[1].
                if (!useCharInput) {
                    range.length = indices!!.size
                    val decoded = CharArray(range.length)
                    var position = 0
                    while (true) {
                        range.index = position
                        position = range.index
                        var limit = range.length
                        if (position >= limit) {
                            break
                        }
                        limit--
                        decoded[position] = alphabet!![indices[limit - position] - offset] - key
                        position++
                    }
                    out[0] = String(decoded)
                    return
                }
                // The text mode uses each character's code minus the offset as the alphabet index,
                // reading the text from its last character back to its first.
                range.length = chars!!.size
                val decoded = CharArray(range.length)
                range.index = 0
                while (true) {
                    val position = range.index
                    var limit = range.length
                    if (position >= limit) {
                        out[0] = String(decoded)
                        return
                    }
                    limit--
                    decoded[position] = alphabet!![chars[limit - position].code - offset] - key
                    try {
                        val values = ReflectionCache.values
                        var method: Any? = values[1172771494]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 3176,
                                TextUtils.getTrimmedLength("") + 52,
                                (Process.myTid() shr 22).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, range, range)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This only advances the counter; the loop exit is decided by the range check
                    // at the top.
                    val loopStep = decodeStep + 41
                    decodeSeed = loopStep % 128
                }
            }
        }

        // Builds a method name from the name table by running differences.
        private fun decodeName(offset: Int, seed: Int, start: Short, out: Array<Any?>) {
            val table = nameBytes
            // With offset 0, which every call site passes, size is 1 and the name has a single
            // character. A positive offset gives a size of zero or less, so the array allocation
            // throws or the first write fails.
            val size = 1 - offset * 4
            var position = start + 4
            var value = seed + 108
            val decoded = ByteArray(size)
            var written = 0
            if (table == null) {
                // Without a table, the first value becomes start + 4 - size instead of seed + 108.
                value = -size + position
            }
            while (true) {
                val next = written + 1
                decoded[written] = value.toByte()
                position++
                if (next == size) {
                    // Each byte is read as unsigned and used directly as a character code from 0
                    // to 255, with no charset involved.
                    out[0] = String(CharArray(size) { (decoded[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next table entry, so the table
                // holds differences between consecutive characters. The reads begin just past
                // start + 4.
                val delta = table!![position]
                written = next
                value = -delta + value
            }
        }
    }
}
