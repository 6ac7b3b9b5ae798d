/*
 * Sends POST requests to a base URL that is resolved once, and adds a header saying whether that
 * URL contains a marker string. fetch configures the shared HttpRequestBuilder, passes the
 * request's headers through addContainsFlag, then sets the path and executes, parsing into
 * ApiResponse. The header key and the marker are built at runtime by the companion's decode
 * routine. decode maps character pairs through a lookup table, XOR-masks every char, and reaches
 * helper methods by reflection cached in ReflectionCache. The companion init builds flagMarker and
 * flagKey the same way when the class is first loaded.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class RemoteApiDataSource(
    private val client: HttpRequestBuilder,
    private val baseUrlProvider: BaseUrlProvider,
) : ApiDataSource {

    /**
     * Computed on first access and then reused, so baseUrlProvider.get() runs at most once per
     * instance; both fetch and addContainsFlag read it.
     */
    private val resolvedBaseUrl by lazy {
        baseUrlProvider.get()
    }

    override suspend fun fetch(path: String, request: ApiRequest): ApiResult<ApiResponse> {
        // addContainsFlag writes into the map that request.headers() returns and hands back that
        // same map, so the caller's header map gains the flag entry.
        val configured = client.method(HttpMethod.POST).baseUrl(resolvedBaseUrl).body(request.body()).headers(addContainsFlag(request.headers()))
        // The path is applied last, after base URL, body and headers; the response body is parsed
        // as ApiResponse inside ApiResult.
        return configured.path(path).execute(ApiResponse::class.java)
    }

    // Stores whether the base URL contains the encoded marker under the encoded key.
    private fun addContainsFlag(headers: MutableMap<String, String>): MutableMap<String, String> {
        // decode reports its result through slot 0 of a one-element array. The length is 14 minus
        // the thread id shifted right by 22, which is 14 for any thread id below 2^22.
        val keyOut = arrayOfNulls<Any>(1)
        decode(14 - (Process.myTid() shr 22), "", (ImageFormat.getBitsPerPixel(0) + 66).toByte(), keyOut)
        // Interning makes equal decoded strings share one instance.
        val key = (keyOut[0] as String).intern()
        val value = resolvedBaseUrl
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val markerOut = arrayOfNulls<Any>(1)
        // The sign of the zoom controls timeout picks the length: positive gives 4, zero gives 5,
        // negative gives 6. The offset is 27 minus indexOf on an empty string, which finds nothing
        // and returns -1, giving 28.
        decode(
            5 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
            "",
            (27 - TextUtils.indexOf("", '0')).toByte(),
            markerOut,
        )
        // The stored value is the Boolean's text, "true" or "false", so an existing header under
        // the same key is overwritten.
        headers[key] = value.contains((markerOut[0] as String).intern()).toString()
        return headers
    }

    /**
     * With a positive uptime, a scroll bar size under 256 and '0' not mirrored, the init arguments
     * match those in addContainsFlag (lengths 4 and 14, offsets 28 and 65), so these fields hold
     * the same key and marker.
     */
    companion object {
        lateinit var flagMarker: String
        lateinit var flagKey: String

        private val startA: Int = 134
        private var nameData: ByteArray? = byteArrayOf()
        private var decodeTable: CharArray? = charArrayOf()
        private var tableKey: Char = '\u8abd'

        /**
         * Runs once when the companion is first used, so flagMarker and flagKey are set before any
         * code in this class can read them.
         */
        init {
            val uptimeMillis = SystemClock.uptimeMillis()
            val markerOut = arrayOfNulls<Any>(1)
            decode(
                5 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                "",
                ((ViewConfiguration.getScrollBarSize() shr 8) + 28).toByte(),
                markerOut,
            )
            flagMarker = (markerOut[0] as String).intern()
            val keyOut = arrayOfNulls<Any>(1)
            decode(14 - Drawable.resolveOpacity(0, 0), "", (AndroidCharacter.getMirror('0').code + 17).toByte(), keyOut)
            flagKey = (keyOut[0] as String).intern()
        }

        // Looks up a reflected method through the shared cache and invokes it statically.
        private fun invokeCached(key: Int, args: Array<Any?>, load: () -> Method): Any? {
            try {
                val values = ReflectionCache.values
                var method = values[key]
                if (method == null) {
                    method = load()
                    values[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Restores an encoded string: character pairs are mapped through the key table, then each char is XOR-masked.
        private fun decode(length: Int, source: String?, offset: Byte, out: Array<Any?>) {
            val chars = source?.toCharArray()
            val state = CipherState()
            // When decodeTable is present, each of its chars is replaced by the cached method's
            // result for that char's code, and the mapped copy is used below.
            var table = decodeTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    mapped[i] = invokeCached(461659303, arrayOf<Any?>(table[i].code)) {
                        val cls = ReflectionCache.loadClass(
                            2011 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            TextUtils.indexOf("", "", 0, 0) + 43,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Char
                }
                table = mapped
            }
            // This uses the same cache id, 461659303, as the table mapping, so this loader runs
            // only if that id was not already cached. The key char's code becomes the table width.
            val key = invokeCached(461659303, arrayOf<Any?>(tableKey.code)) {
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                val cls = ReflectionCache.loadClass(
                    2011 - (Process.myTid() shr 22),
                    43 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                    TextUtils.getOffsetBefore("", 0).toChar(),
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            } as Char
            // The table is read as a grid with width columns, stored row by row: a cell is at row
            // * width + column.
            val width = key.code
            val result = CharArray(length)
            val limit: Int
            // With an odd length the last char is decoded alone by subtracting offset, and pairs
            // cover the rest. For example, length 5 gives limit 4: result[4] comes from chars[4],
            // and the pairs are (0,1) and (2,3).
            if (length % 2 != 0) {
                limit = length - 1
                result[limit] = (chars!![limit].code - offset).toChar()
            } else {
                limit = length
            }
            if (limit > 1) {
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= limit) {
                        break
                    }
                    val first = chars!![position]
                    state.firstChar = first
                    val second = chars[position + 1]
                    state.secondChar = second
                    // A pair of identical chars skips the table, and each char is only shifted
                    // down by offset.
                    if (first == second) {
                        result[position] = (first.code - offset).toChar()
                        result[position + 1] = (second.code - offset).toChar()
                    } else {
                        // The cached static method receives the shared state and the width. Its
                        // integer result is compared with state.secondColumn to choose one of
                        // three ways of placing the pair.
                        val pairResult = invokeCached(
                            -597457912,
                            arrayOf<Any?>(state, state, width, state, state, width, state, state, width, state, state, width, state),
                        ) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                ViewConfiguration.getTapTimeout() shr 16,
                                KeyEvent.normalizeMetaState(0) + 31,
                                (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val objectType = Any::class.java
                            cls.getMethod(
                                "",
                                objectType, objectType, intType, objectType, objectType, intType,
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                            )
                        } as Int
                        val secondColumn = state.secondColumn
                        // On a match, the first index comes from a second cached method, and the
                        // second index is read directly from the state's second row and column.
                        if (pairResult == secondColumn) {
                            val firstIndex = invokeCached(
                                -1904893869,
                                arrayOf<Any?>(state, state, width, width, state, state, width, width, state, width, state),
                            ) {
                                val cls = ReflectionCache.loadClass(
                                    175 - (Process.myTid() shr 22),
                                    View.resolveSizeAndState(0, 0, 0) + 36,
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                cls.getMethod(
                                    "",
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType,
                                )
                            } as Int
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val current = state.position
                            result[current] = table!![firstIndex]
                            result[current + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both chars sit in the same row, each column moves one left,
                            // wrapping around. With width 5, column 0 becomes 4 and column 3
                            // becomes 2. The new columns are written back into state.
                            if (firstRow == secondRow) {
                                val firstColumn = (state.firstColumn + width - 1) % width
                                state.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + width - 1) % width
                                state.secondColumn = shiftedSecondColumn
                                val current = state.position
                                result[current] = table!![firstRow * width + firstColumn]
                                result[current + 1] = table[secondRow * width + shiftedSecondColumn]
                            } else {
                                // When the rows differ, the columns are swapped: with width 5,
                                // cells (row 1, col 2) and (row 3, col 4) yield indices 1*5+4 = 9
                                // and 3*5+2 = 17.
                                val secondIndex = secondRow * width + state.firstColumn
                                val current = state.position
                                result[current] = table!![firstRow * width + secondColumn]
                                result[current + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Each step consumes exactly one pair, so position stays even and ends at
                    // limit.
                    state.position += 2
                }
            }
            // The XOR mask is applied to every char, including the odd tail and identical pairs,
            // after all table lookups.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Rebuilds a reflected method name from the byte deltas in nameData.
        private fun decodeName(seed: Short, shift: Int, size: Short, out: Array<Any?>) {
            // The first byte is 100 minus three times shift, and each later byte is the previous
            // one minus the next delta from nameData, starting at index seed * 4 + 4.
            var value = 100 - shift * 3
            val data = nameData
            var index = seed * 4 + 4
            // With size 0 the count is 1, so the loop stores the starting value and returns before
            // reading nameData, as in the (0, 0, 0) calls above.
            val count = size * 3 + 1
            val bytes = ByteArray(count)
            val last = count - 1
            var i = 0
            // When nameData is null, the starting value becomes the start index minus that value,
            // and the index moves one forward.
            if (data == null) {
                val next = index + 1
                value = index - value
                index = next
            }
            while (true) {
                bytes[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(count) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                i++
                val delta = data!![index]
                index++
                value -= delta
            }
        }
    }
}
