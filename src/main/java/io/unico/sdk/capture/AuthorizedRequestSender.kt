/*
 * Sends an authorized POST request. send fetches a token for the given key, maps it to a header
 * value, and builds the request on the injected builder from the configured base URL, a path and a
 * header name, then executes it into a ResponsePayload. The path and header name are produced at
 * run time by decodeString from a seed number, using the companion's byte table and key constant,
 * which the companion's init block must set before any decode runs. Decoding calls helper methods
 * found by reflection and cached in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class AuthorizedRequestSender(private val tokenProvider: TokenService,
                              private val requestBuilder: RequestBuilder,
                              private val start: EndpointConfig): RequestSender {

    override suspend fun send(tokenKey: String,
                              bodyText: String): ApiResult<ResponsePayload> {
        // The token result is not checked here; it goes straight to the mapper that builds the
        // header value.
        val tokenResult = tokenProvider.fetchToken(tokenKey)

        val headerValue = ApiResultMapper.toHeaderValue(tokenResult)
        val target = requestBuilder.method(HttpMethod.POST)
            .baseUrl(start.baseUrl())
        // A one-slot array serves as an out-parameter: decodeString writes its result to index 0,
        // which is then cast to String and interned.
        val path = arrayOfNulls<Any>(1)
        // The long-press timeout shifted right by 16 bits is 0 for any timeout below 65536 ms, so
        // the seed then equals the one used for endpointPath in the init block.
        decodeString("", 3491 - (ViewConfiguration.getLongPressTimeout() shr 16), path)
        val withPath = target.path((path[0] as String).intern())
        val header = arrayOfNulls<Any>(1)
        // In the same way, a tap timeout below 65536 ms makes this seed equal headerName's seed.
        decodeString("", (ViewConfiguration.getTapTimeout() shr 16) + 17471, header)
        // The header map holds one entry: the decoded name mapped to the token-derived value.
        return withPath.headers(mutableMapOf((header[0] as String).intern() to headerValue))
            .body(TextBody(bodyText))
            .execute(ResponsePayload::class.java)
    }

    companion object {
        /**
         * Set by initStringData in the init block; decodeBytes reads it as a table of per-step
         * offsets.
         */
        private var stringData: ByteArray? = null
        /**
         * Set before any decode; decodeString mixes it into every encoded character.
         */
        private var xorKey: Long = 0

        @Deprecated("")
        @JvmField
        var headerName: String

        @Deprecated("")
        @JvmField
        var endpointPath: String

        /**
         * Order matters: the table and key must be in place before the first decodeString call, or
         * that call would read an unset table and a zero key. Color.blue(0) is 0, so the header
         * seed is the bare literal.
         */
        init {
            initStringData()
            setUpKeyConstant()
            val header = arrayOfNulls<Any>(1)
            decodeString("", 17471 - Color.blue(0), header)
            headerName = (header[0] as String).intern()
            val path = arrayOfNulls<Any>(1)
            decodeString("", TextUtils.indexOf("", "", 0, 0) + 3491, path)
            endpointPath = (path[0] as String).intern()
        }

        // Builds a reflective method name from the stored byte table.
        private fun decodeBytes(sequenceForString: Short, sequence: Int, distance: Byte, value: Array<Any?>) {
            // With the all-zero arguments both callers pass, startI is 3, endI is 1 and index is
            // 121, so the buffer holds one byte.
            var startI = 3 - distance * 4
            val endI = sequence * 4 + 1
            val data = stringData
            var index = 121 - sequenceForString * 2
            val buffer = ByteArray(endI)
            var curIndex = 0
            // Only a null table makes index start at endI minus startI instead of the value
            // derived from sequenceForString.
            if (data == null) {
                index = endI + -startI
            }
            while (true) {
                startI++
                val next = curIndex + 1
                buffer[curIndex] = index.toByte()
                // The loop stops once endI bytes are written. Masking with 255 keeps bytes 128 to
                // 255 from sign-extending into negative chars.
                if (next == endI) {
                    value[0] = String(CharArray(buffer.size) {
                        (buffer[it].toInt() and 255).toChar()
                    })
                    return
                }
                // Each step subtracts the next table byte from a running total. With endI at 1,
                // the return above comes first, so the table is never read.
                index += -data!![startI]
                curIndex = next
            }
        }

        private fun initStringData() {
            stringData = ByteArray(0)
        }

        private fun setUpKeyConstant() {
            xorKey = 1215798078055426438L
        }

        // Decodes an obfuscated string through reflectively loaded helper methods.
        private fun decodeString(key: String, beginIndex: Int, value: Array<Any?>) {
            val chars = key.toCharArray()
            // CipherState holds the seed and index that are passed to both reflective helpers on
            // every step.
            val sectionCode = CipherState()
            sectionCode.seed = beginIndex
            val longs = LongArray(chars.size)
            sectionCode.index = 0
            while (sectionCode.index < chars.size) {
                val position = sectionCode.index
                val values = ReflectionCache.values
                val encoded: Long
                try {
                    // The helper is looked up once and cached under a fixed key; later calls reuse
                    // the cached Method.
                    var method = values[-811286927]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(Color.red(0) + 3115,
                            (Process.myPid() shr 22) + 61,
                            (KeyEvent.getModifierMetaStateMask().toByte() + 33777).toChar()) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values[-811286927] = method
                    }
                    encoded = (method as Method).invoke(null, chars[position].code, sectionCode, sectionCode) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception.
                    throw e.cause ?: e
                }
                // The helper's Long is XORed with xorKey XOR a second constant. Only its low 16
                // bits survive the later toInt().toChar().
                longs[position] = encoded xor (xorKey xor 0x77e3debc8dcd6632L)
                try {
                    var method = values[2103397338]
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(2246 - Color.green(0),
                            49 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            KeyEvent.normalizeMetaState(0).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, sectionCode, sectionCode)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass turns the collected longs into chars, calling the same cached helper
            // on the state after each one.
            val secondsArray = CharArray(longs.size)
            sectionCode.index = 0
            while (sectionCode.index < chars.size) {
                secondsArray[sectionCode.index] = longs[sectionCode.index].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(2246 - TextUtils.indexOf("", "", 0, 0),
                            ExpandableListView.getPackedPositionGroup(0L) + 49,
                            (ViewConfiguration.getZoomControlsTimeout().sign - 1).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, sectionCode, sectionCode)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded text goes to slot 0 for the caller to cast.
            value[0] = String(secondsArray)
        }
    }
}
