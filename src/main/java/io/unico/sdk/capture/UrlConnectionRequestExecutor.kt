/*
 * Runs HTTP requests over HttpURLConnection inside a coroutine and turns each response into a
 * success or failure result. execute moves to the injected dispatcher, holds a mutex so only one
 * request is in flight, and suspends until connect, send or handleResponse resumes the
 * continuation. connect opens a connection for the URL from buildUrl; send sets method and
 * headers, writes a body for POST, PUT and PATCH, reads status and body, and passes them to
 * handleResponse, which parses JSON with Gson and reports parse failures through errorReporter.
 * Message texts and log keys come from decryptTea and decryptChars, which depend on key fields set
 * in the companion init and on reflectively found methods cached by invokeCached.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import io.unico.sdk.capture.ApiError as HttpError
import io.unico.sdk.capture.ApiRequest as HttpRequest
import io.unico.sdk.capture.ApiResult as HttpResult
import io.unico.sdk.capture.ReportEntry as LogField
import io.unico.sdk.capture.UrlConnections as ConnectionFactory

/**
 * Implements RequestExecutor; the dispatcher decides which thread runs the blocking connection
 * work, and errorReporter receives only parse-time failures from handleResponse.
 */
class UrlConnectionRequestExecutor(
    private val connectionFactory: ConnectionFactory,
    private val dispatcher: CoroutineDispatcher,
    private val errorReporter: ErrorReporter
) : RequestExecutor {
    /**
     * Held across the whole suspended request, so it is released only after the continuation is
     * resumed; a request whose continuation is never resumed would block every later call.
     */
    private val requestLock = Mutex()

    // Requests run one at a time on the dispatcher; the connection callbacks resume the coroutine.
    override suspend fun <T> execute(request: HttpRequest): HttpResult<T> {
        return withContext(dispatcher) {
            // suspendCoroutine must be resumed exactly once per request; connect, send and
            // handleResponse each guarantee a single resume on their own path, and a second resume
            // would throw.
            requestLock.withLock {
                suspendCoroutine<HttpResult<T>> { continuation -> connect(request, continuation) }
            }
        }
    }

    /**
     * Resolves the request through three exits: no connection gives a failure here, otherwise
     * sendRequest takes over and its branches resume the continuation.
     */
    private fun <T> connect(request: HttpRequest, continuation: Continuation<HttpResult<T>>) {
        // buildUrl substitutes the path parameter into the request URL before the connection is
        // opened.
        val connection = ConnectionFactory.open(buildUrl(request))

        // sent is Unit when a connection exists and null only when open returned null, because
        // sendRequest itself returns Unit.
        val sent = connection?.let { sendRequest(request, it, continuation) }

        if (sent == null) {
            // The failure message carries no status code because no request was made.
            val message = decryptTea("", TextUtils.indexOf("", '0') + 22).intern()
            continuation.resume(HttpResult.Failure(HttpError(message)))
        }
    }

    /**
     * The argument order this, request, connection, continuation must match the positions that
     * send reads from args.
     */
    private fun <T> sendRequest(request: HttpRequest, connection: HttpURLConnection, continuation: Continuation<HttpResult<T>>) {
        dispatchCall(arrayOf<Any?>(this, request, connection, continuation), 939114771, -939114770, System.identityHashCode(this))
    }

    /**
     * Turns a finished exchange into a result: a non-null parse with a 2xx code is a success, and
     * everything else becomes a failure that keeps the status code and message.
     */
    private fun <T> handleResponse(request: HttpRequest, code: Int, message: String, body: String, continuation: Continuation<HttpResult<T>>) {
        try {
            // Gson returns null for an empty body, so an empty response falls into the failure
            // branch below instead of throwing.
            val parsed: T? = Gson().fromJson<T>(body, request.responseType())
            // Status outside 200..299 fails even when the body parsed; for example a 404 with a
            // valid JSON body yields Failure(message, 404).
            if (parsed == null || code !in 200..299) {
                continuation.resume(HttpResult.Failure(HttpError(message, code)))
                return
            }
            continuation.resume(HttpResult.Success(parsed))
        } catch (e: Throwable) {
            val urlKey = decryptTea("", (if (ExpandableListView.getPackedPositionForChild(0, 0) < 0L) -1 else if (ExpandableListView.getPackedPositionForChild(0, 0) == 0L) 0 else 1) + 10).intern()
            val urlField = LogField(urlKey, request.url())
            val codeKey = decryptChars(null, true, intArrayOf()).intern()
            val codeField = LogField(codeKey, code.toString())
            val bodyKey = decryptTea("", 17 - TextUtils.indexOf("", '0')).intern()
            val bodyField = LogField(bodyKey, body)
            val messageKey = decryptTea("", (ViewConfiguration.getTapTimeout() shr 16) + 17).intern()
            val messageField = LogField(messageKey, message)
            // Field order is URL, status code, body, then status message.
            val fields = listOf(urlField, codeField, bodyField, messageField)
            reportError(fields, decryptChars("", true, intArrayOf()).intern(), e)
            // The caller still receives a failure with the real status code, so the report is a
            // side effect only.
            continuation.resume(HttpResult.Failure(HttpError(message, code)))
        }
    }

    /**
     * Wraps the label string as one more LogField and sends it, the throwable and the given fields
     * as a single ErrorReport.
     */
    private fun reportError(requests: List<LogField>, timings: String, error: Throwable) {

        val response = LogField(decryptChars(null, true, intArrayOf()).intern(), timings)

        errorReporter.report(
            ErrorReport(error, response, requests)
        )
    }

    companion object {
        /**
         * Byte source for decodeName; set to an array in init before any name is decoded.
         */
        private var cipherBytes: ByteArray? = null
        private var k0: Char = '\u0000'
        private var k1: Char = '\u0000'
        private var k2: Char = '\u0000'
        private var k3: Char = '\u0000'
        private var charTable: CharArray? = null

        init {
            cipherBytes = byteArrayOf()
            initKeys()
        }

        /**
         * Computed once at class load; the helper calls in the length argument take constant
         * inputs, so the length is fixed.
         */
        @JvmField
        var CONNECTION_ERROR_MESSAGE: String = decryptTea("", 21 - Color.green(0)).intern()

        @JvmField
        var MESSAGE_KEY: String = decryptTea("", 17 - Color.argb(0, 0, 0, 0)).intern()

        @JvmField
        var BODY_KEY: String = decryptTea("", Process.getGidForName("") + 19).intern()

        /**
         * Each property below is a public mutable field produced by the same helpers used inline
         * by connect, send and handleResponse.
         */
        @JvmField
        var STATUS_CODE_KEY: String = decryptChars(null, true, intArrayOf()).intern()

        @JvmField
        var REQUEST_KEY: String = decryptTea("", 9 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern()

        @JvmField
        var PARSE_ERROR_LABEL: String = decryptChars("", true, intArrayOf()).intern()

        @JvmField
        var REQUEST_ERROR_LABEL: String = decryptChars("", true, intArrayOf()).intern()

        @JvmField
        var ERROR_KEY: String = decryptChars(null, true, intArrayOf()).intern()

        /**
         * Sets the four key chars read by the decryptTea rounds and an empty char table for
         * decryptChars.
         */
        private fun initKeys() {
            k2 = '\ucce5'
            k3 = '\u3503'
            k0 = '\u2b26'
            k1 = '\ufa67'
            charTable = charArrayOf()
        }

        // The selector values choose between building the request URL and sending the request.
        @JvmStatic
        fun dispatchCall(args: Array<Any?>, selector: Int, operand: Int, noise: Int): Any? {
            // inverted feeds the mixed expression below; only its value equal to 1 selects send,
            // any other value builds a URL.
            val inverted = operand.inv()
            return if (selector * -300 + operand * 302 + (selector or operand or noise).inv() * -301 +
                ((inverted or noise).inv() or (noise.inv() or selector).inv()) * -301 +
                ((selector.inv() or noise).inv() or inverted) * 301 != 1
            ) {
                // In the URL branch args must hold only the request at position 0.
                val request = args[0] as HttpRequest
                URL(resolveUrl(request.url(), request.pathParameter()))
            } else {
                // In the send branch the array must hold the four values packed by sendRequest.
                send(args)
            }
        }

        /**
         * The cast requires dispatchCall to take its URL branch for these arguments; the send
         * branch returns null and the cast would fail.
         */
        private fun buildUrl(request: HttpRequest): URL {
            return dispatchCall(arrayOf<Any?>(request), -33311975, 33311975, System.currentTimeMillis().toInt()) as URL
        }

        /**
         * Returns the URL unchanged when there is no path parameter; otherwise replaces every
         * case-sensitive occurrence of the key, e.g. "/users/{id}" with key "{id}" and value "7"
         * becomes "/users/7".
         */
        private fun resolveUrl(url: String, pathParameter: PathParameter?): String {
            if (pathParameter == null) {
                return url
            }
            return url.replace("" + pathParameter.key() + "", pathParameter.value(), false)
        }

        @Suppress("UNCHECKED_CAST")
        private fun send(args: Array<Any?>): Any? {
            val executor = args[0] as UrlConnectionRequestExecutor
            val request = args[1] as HttpRequest
            val connection = args[2] as HttpURLConnection
            val continuation = args[3] as Continuation<HttpResult<Any?>>
            try {
                // The HTTP method comes from the request's own dispatch and is set before any
                // header or body, since HttpURLConnection rejects these once connected.
                connection.requestMethod = (HttpRequest.dispatch(arrayOf<Any?>(request), -2123382020, 2123382020, System.identityHashCode(request)) as HttpMethod).methodName()
                connection.applyHeaders(request)

                // Writing the body opens the connection, so headers must already be applied above.
                connection.writeBody(request)

                // Reading responseCode sends the request if it has not been sent and blocks until
                // the status line arrives.
                val statusCode = connection.responseCode
                val statusMessage = connection.responseMessage
                val body = connection.readResponse()

                // Disconnect happens only after the body is fully read; on an exception below the
                // connection is not disconnected here.
                connection.disconnect()

                // handleResponse resumes the continuation; an exception thrown from it lands in
                // the catch below.
                executor.handleResponse(request, statusCode, statusMessage, body, continuation)
            } catch (e: Throwable) {
                // Any I/O or setup failure maps to a failure with no status code.
                val message = decryptTea("", ImageFormat.getBitsPerPixel(0) + 22).intern()
                continuation.resume(HttpResult.Failure(HttpError(message)))
            }
            return null
        }

        // Only requests with a body-carrying method write the request body.
        private fun HttpURLConnection.writeBody(request: HttpRequest) {
            // Looks the method up again with the same dispatch call used when setting
            // requestMethod.
            val method = HttpRequest.dispatch(arrayOf<Any?>(request), -2123382020, 2123382020, System.identityHashCode(request)) as HttpMethod
            // GET and other methods without a body return here without opening the output stream.
            if (method != HttpMethod.POST && method != HttpMethod.PUT && method != HttpMethod.PATCH) {
                return
            }
            // use closes the output stream after writing, even if the write throws.
            outputStream.use { os ->
                when (val reqBody = request.body()) {
                    is String -> {
                        // A String body is sent as its UTF-8 bytes without further encoding.
                        reqBody.toByteArray(StandardCharsets.UTF_8).also { bodyBytes ->
                            os.write(bodyBytes, 0, bodyBytes.size)
                        }
                    }
                    else -> {
                        // Any other body, including null, is serialized by Gson; a null body
                        // becomes the text "null".
                        Gson().toJson(reqBody).toByteArray(StandardCharsets.UTF_8).also { body ->
                            os.write(body, 0, body.size)
                        }
                    }
                }
            }
        }

        private fun HttpURLConnection.applyHeaders(request: HttpRequest) {
            // Each header entry overwrites any earlier value set for the same name.
            request.headers().forEach { (k, v) ->
                this.setRequestProperty(k, v)
            }
        }

        private fun HttpURLConnection.readResponse(): String {
            // 1xx to 3xx responses are read from inputStream and 4xx to 5xx from errorStream, so
            // error bodies still reach handleResponse; any other code yields no reader.
            val br: BufferedReader? = when (responseCode) {
                in 100..399 -> {
                    BufferedReader(InputStreamReader(inputStream))
                }
                in 400..599 -> {
                    BufferedReader(InputStreamReader(errorStream))
                }
                else -> null
            }

            // With no reader the loop below never runs and an empty string is returned.
            val result = StringBuilder()
            var line: String?

            while (br?.readLine().also { line = it } != null) {
                // Lines are trimmed and joined with no separator, so lines "{", "  \"a\": 1" and
                // "}" become {"a": 1}.
                result.append(line?.trim { it <= ' ' })
            }

            return result.toString()
        }

        // Looks up a cipher step method once, caches it and invokes it statically.
        private fun invokeCached(cacheKey: Int, vararg args: Any?, lookup: () -> Method): Any? {
            try {
                // The cache is shared by every call, keyed by the integer each caller passes, so
                // lookup runs once per key.
                val cache = ReflectionCache.values
                var method = cache[cacheKey]
                if (method == null) {
                    method = lookup()
                    cache[cacheKey] = method
                }
                // A null receiver means the looked-up method is invoked statically.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so callers see the invoked method's own
                // exception.
                throw e.cause ?: e
            }
        }

        // Block cipher over pairs of chars, 16 rounds per pair.
        private fun decryptTea(encrypted: String, length: Int): String {
            // Output has the same length as the input; the input must hold an even number of chars
            // since each step reads a pair.
            val source = encrypted.toCharArray()
            val state = CipherState()
            val output = CharArray(source.size)
            state.index = 0
            val block = CharArray(2)
            // Each pass decodes one pair of chars into block; loop exit depends on the reflective
            // call at the end advancing state.index.
            while (state.index < source.size) {
                val position = state.index
                block[0] = source[position]
                block[1] = source[position + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val mixed = (block[0].code + sum) xor ((block[0].code shl 4) + (k0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shifted = block[0].code ushr 5
                    // Each round first updates the second char from the first one using k0 and k1,
                    // then the first char from the new second one using k2 and k3.
                    block[1] = invokeCached(-1908366260, block[1].code, mixed, shifted, k1.code) {
                        (ReflectionCache.loadClass(Color.green(0) + 3013, 45 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), View.MeasureSpec.getMode(0).toChar()) as Class<*>)
                            .getMethod(decodeName(0, 7, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Char
                    val mixedSecond = (block[1].code + sum) xor ((block[1].code shl 4) + (k2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedSecond = block[1].code ushr 5
                    block[0] = invokeCached(-1908366260, block[0].code, mixedSecond, shiftedSecond, k3.code) {
                        (ReflectionCache.loadClass(KeyEvent.getModifierMetaStateMask().toByte() + 3014, (ViewConfiguration.getKeyRepeatDelay() shr 16) + 45, View.MeasureSpec.makeMeasureSpec(0, 0).toChar()) as Class<*>)
                            .getMethod(decodeName(0, 7, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Char
                    sum -= 40503
                    round++
                }
                val target = state.index
                // The decoded pair is stored at the same position it was read from.
                output[target] = block[0]
                output[target + 1] = block[1]
                // Invoked with state as both arguments; state.index must move forward here or the
                // outer loop repeats the same pair.
                invokeCached(-1606477812, state, state) {
                    (ReflectionCache.loadClass(211 - View.resolveSize(0, 0), ExpandableListView.getPackedPositionGroup(0L) + 45, (Gravity.getAbsoluteGravity(0, 0) + 56463).toChar()) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                }
            }
            // Only the first length chars are kept; length must not exceed the input size.
            return String(output, 0, length)
        }

        // Decodes a slice of the char table: params are offset, length, delta and rotation.
        private fun decryptChars(encrypted: String?, reverse: Boolean, params: IntArray): String {
            // When encrypted is given, its bytes act as per-position flags choosing which cached
            // method decodes each char.
            val bytes = encrypted?.toByteArray(charset(""))
            val state = CipherState()
            // params must hold at least four values: offset, length, delta and rotation.
            val offset = params[0]
            val length = params[1]
            val delta = params[2]
            val rotation = params[3]
            var table = charTable
            // When a table exists, every char passes through one cached method before the slice is
            // taken.
            if (table != null) {
                val decoded = CharArray(table.size)
                var i = 0
                while (i < table.size) {
                    decoded[i] = invokeCached(183929420, table[i].code) {
                        (ReflectionCache.loadClass(1047 - TextUtils.indexOf("", '0', 0, 0), (ViewConfiguration.getKeyRepeatDelay() shr 16) + 60, (7349 - TextUtils.indexOf("", "")).toChar()) as Class<*>)
                            .getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                    } as Char
                    i++
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies length chars starting at offset; the range must lie inside the table.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val position = state.index
                    // A flag byte of 1 picks one method and any other value picks the second; both
                    // also take the previously decoded char, so each output depends on the one
                    // before it.
                    if (bytes[position].toInt() == 1) {
                        decoded[position] = invokeCached(-1886657437, chars[position].code, previous.code) {
                            (ReflectionCache.loadClass(962 - MotionEvent.axisFromString(""), 42 - TextUtils.indexOf("", '0'), View.combineMeasuredStates(0, 0).toChar()) as Class<*>)
                                .getMethod(decodeName(0, 1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        decoded[position] = invokeCached(1583391445, chars[position].code, previous.code) {
                            val minVolume = AudioTrack.getMinVolume()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            (ReflectionCache.loadClass(2970 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 43, Color.alpha(0).toChar()) as Class<*>)
                                .getMethod(decodeName(0, 2, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                    // previous is taken from the decoded output, not the input, which chains the
                    // positions.
                    previous = decoded[state.index]
                    invokeCached(-1833498568, state, state) {
                        (ReflectionCache.loadClass(TextUtils.indexOf("", '0') + 142, Drawable.resolveOpacity(0, 0) + 34, (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation places: "abcde" with rotation 2 becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the two steps are not interchangeable.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // Subtracts delta from every char last, e.g. 'd' with delta 3 becomes 'a'.
            if (delta > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = chars[state.index] - params[2]
                    state.index++
                }
            }
            return String(chars)
        }

        // Builds a reflective method name from the cipher bytes.
        private fun decodeName(count: Byte, start: Int, offset: Byte): String {
            // The first output byte is 110 - start.
            var value = 110 - start
            // With count 0, as in every call here, size is 1 and the loop returns after writing
            // that first byte without reading cipherBytes.
            val size = 1 - count * 3
            var index = 3 - offset * 3
            val data = cipherBytes
            val result = ByteArray(size)
            // When cipherBytes is null the starting value is recomputed from index instead.
            if (data == null) {
                value = -value + index
            }
            var position = 0
            while (true) {
                index++
                val next = position + 1
                result[position] = value.toByte()
                if (next == size) {
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each further byte subtracts the next cipherBytes entry from the running value.
                value = -data!![index] + value
                position = next
            }
        }
    }
}
