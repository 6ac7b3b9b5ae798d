/*
 * Fetches remote settings by serializing the features from the repository and posting them to a
 * path on the session's base URL, with the serialized value placed under a single body key. The
 * path and the key are strings built once in the companion initializer. The initializer first
 * fills a name table and an alphabet, then runs decrypt twice. decrypt turns encoded characters
 * into text by substituting character pairs through a grid, and it looks up its helper routines
 * reflectively. Those Method objects are cached in ReflectionCache.values under integer keys, and
 * decodeName supplies some of their names.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.BaseUrlProvider as SessionProvider
import java.lang.reflect.Method

class RemoteSettingsDataSource(
    private val requestBuilder: RequestBuilder,
    private val sessionProvider: SessionProvider,
    private val repository: FeatureRepository,
) : SettingsDataSource {
    /**
     * Fetching and serializing the features happen outside the try, so failures there reach the
     * caller. Only failures while building, executing or casting the request are turned into a
     * default SettingsResponse.
     */
    override suspend fun fetchSettings(): SettingsResponse {
        // The modulo keeps the counter in 0..127. For example, callCounter 60 gives (60 + 73) %
        // 128 = 5.
        callParity = (callCounter + 73) % 128
        val features = repository.fetchFeatures()
        val configuration = FeatureSerializer.serialize(features)
        return try {
            val response = requestBuilder
                .method(HttpMethod.POST)
                .baseUrl(sessionProvider.baseUrl())
                .path(decodedSecond)
                .body(mutableMapOf(decodedFirst to configuration))
                .execute(SettingsResponse::class.java)
            // If extractValue returns something other than a SettingsResponse, the cast throws
            // ClassCastException. The catch below then turns it into the default response.
            val settings = ApiResults.extractValue(response) as SettingsResponse
            callParity = (callCounter + 3) % 128
            settings
        } catch (e: Exception) {
            // The caller gets an empty SettingsResponse rather than an exception, so it cannot
            // tell a failed request from empty settings.
            SettingsResponse()
        }
    }

    companion object {
        /**
         * Source bytes for decodeName. After the first byte, each output byte is derived by
         * subtracting the next byte here.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Substitution grid read row by row. A cell sits at index row * width + column, where
         * width comes from alphabetWidth.
         */
        private var alphabet: CharArray? = null
        private var alphabetWidth = '\u0000'
        private var cipherCounter = 0
        private var cipherParity = 1
        private var callCounter = 0
        private var callParity = 1

        /**
         * Used as the key of the request body in fetchSettings.
         */
        @JvmField
        val decodedFirst: String

        /**
         * Used as the request path in fetchSettings.
         */
        @JvmField
        val decodedSecond: String

        /**
         * The order matters: decrypt reads alphabet and alphabetWidth, and decodeName reads
         * nameBytes, so both tables are filled before the two decrypt calls.
         */
        init {
            initNameTable()
            initAlphabet()
            val firstOut = arrayOfNulls<Any>(1)
            // Color.alpha(0) is 0, so the requested length here is 5.
            decrypt(5 - Color.alpha(0), "", (KeyEvent.keyCodeFromString("") + 26).toByte(), firstOut)
            decodedFirst = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            // Color.red(0) and View.MeasureSpec.getSize(0) are both 0, so this call asks for
            // length 6 with offset 116.
            decrypt(6 - Color.red(0), "", (116 - View.MeasureSpec.getSize(0)).toByte(), secondOut)
            decodedSecond = (secondOut[0] as String).intern()
            callCounter = (callParity + 95) % 128
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 165
        }

        private fun initAlphabet() {
            alphabet = charArrayOf()
            alphabetWidth = '\u8abc'
        }

        // Decodes an obfuscated string by substituting character pairs through a table.
        private fun decrypt(length: Int, encoded: String, offset: Byte, out: Array<Any?>) {
            // The decoded text is returned through out[0] instead of a return value.
            cipherCounter = (cipherParity + 63) % 128
            val chars = encoded.toCharArray()
            val state = Geolocation()
            // Each table character is passed through a reflected int-to-char method. The mapped
            // copy replaces the table only for this call, and alphabet itself stays unchanged.
            var table = alphabet
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    cipherCounter = (cipherParity + 59) % 128
                    val mappedChar = try {
                        val args = arrayOf<Any?>(table[index].code)
                        val values = ReflectionCache.values
                        // This key is also used for the width lookup below. Whichever lookup runs
                        // first stores the Method, and later lookups reuse it.
                        var method = values.get(461659303)
                        if (method == null) {
                            val classId = 2011 - TextUtils.indexOf("", "", 0)
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                43 - packedPosition.compareTo(0L),
                                TextUtils.indexOf("", "", 0).toChar(),
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values.put(461659303, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            // The width is alphabetWidth mapped through the same reflected method, and it serves
            // as the row length for every index calculation below.
            val width = try {
                val args = arrayOf<Any?>(alphabetWidth.code)
                val values = ReflectionCache.values
                var method = values.get(461659303)
                if (method == null) {
                    val classId = TextUtils.indexOf("", '0', 0, 0) + 2012
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val minVolume = AudioTrack.getMinVolume()
                    val clazz = ReflectionCache.loadClass(
                        classId,
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 43,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    values.put(461659303, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val evenLength: Int
            // An odd length leaves the last character without a partner, so only the offset is
            // subtracted from it. For example, length 5 gives evenLength 4: result[4] = chars[4] -
            // offset, and the pairs cover indexes 0 to 3.
            if (length % 2 != 0) {
                evenLength = length - 1
                result[evenLength] = (chars[evenLength].code - offset).toChar()
            } else {
                evenLength = length
            }
            // state carries the position, both characters and their rows and columns. It is passed
            // as an argument to the reflected calls, and the fields read after those calls come
            // from it.
            if (evenLength > 1) {
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= evenLength) {
                        break
                    }
                    val first = chars[position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Two identical characters are not looked up in the grid. Each one is shifted
                    // down by the offset instead.
                    if (first != second) {
                        val values = ReflectionCache.values
                        val firstColumn = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state,
                            )
                            var method = values.get(-597457912)
                            if (method == null) {
                                val classId = (Process.getThreadPriority(0) + 20) shr 6
                                val classSize = TextUtils.lastIndexOf("", '0', 0, 0) + 32
                                val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                                val clazz = ReflectionCache.loadClass(
                                    classId,
                                    classSize,
                                    (elapsedNanos.compareTo(0L) - 1).toChar(),
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java,
                                )
                                method = clazz.getMethod("", *types)
                                values.put(-597457912, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // This branch handles two characters in the same column. The first index
                        // comes from a reflected call, and the second is computed directly from
                        // the second character's row and column.
                        if (firstColumn == secondColumn) {
                            cipherCounter = (cipherParity + 45) % 128
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state,
                                )
                                var method = values.get(-1904893869)
                                if (method == null) {
                                    val clazz = ReflectionCache.loadClass(
                                        175 - View.MeasureSpec.getSize(0),
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 36,
                                        KeyEvent.getDeadChar(0, 0).toChar(),
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType,
                                        Any::class.java,
                                    )
                                    method = clazz.getMethod("", *types)
                                    values.put(-1904893869, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val target = state.position
                            result[target] = table!![firstIndex]
                            result[target + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // This branch handles two characters in the same row. Each column
                            // moves one step left and wraps around. For example, with width 5,
                            // column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                            if (firstRow == secondRow) {
                                cipherParity = (cipherCounter + 125) % 128
                                // Adding width before subtracting 1 keeps the value non-negative,
                                // so the modulo wraps instead of giving -1.
                                val shiftedFirst = (state.firstColumn + width.code - 1) % width.code
                                state.firstColumn = shiftedFirst
                                val shiftedSecond = (secondColumn + width.code - 1) % width.code
                                state.secondColumn = shiftedSecond
                                val target = state.position
                                result[target] = table!![firstRow * width.code + shiftedFirst]
                                result[target + 1] = table[secondRow * width.code + shiftedSecond]
                            } else {
                                // This branch handles characters in different rows and columns.
                                // Each keeps its own row and takes the other's column, so (row 1,
                                // column 3) and (row 2, column 0) become (row 1, column 0) and
                                // (row 2, column 3).
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val target = state.position
                                result[target] = table!![firstRow * width.code + secondColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        result[position] = (first.code - offset).toChar()
                        result[position + 1] = (second.code - offset).toChar()
                    }
                    // Pairs do not overlap, so the position always advances by two and stays even.
                    state.position += 2
                }
            }
            // The final XOR with a fixed mask covers every position, including the odd trailing
            // character and the offset-shifted pairs.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds the name of a reflectively looked-up method from the name table.
        private fun decodeName(index: Int, seed: Byte, offset: Int, out: Array<Any?>) {
            // Both callers pass zeros, which gives position 3, value 100 and size 1. The loop then
            // writes the single byte 100 and returns on its first pass, before nameBytes is read.
            var position = 3 - offset * 2
            var value = 100 - seed * 4
            val size = 1 - index * 4
            val source = nameBytes
            val bytes = ByteArray(size)
            var written = -1
            val last = size - 1
            // When there is no source table, the first byte becomes position minus last instead of
            // the seed-based value.
            if (source == null) {
                written = -1
                value = -last + position
            }
            while (true) {
                written++
                bytes[written] = value.toByte()
                position++
                if (written == last) {
                    // The String(bytes, hibyte) constructor builds each char with high byte 0 and
                    // the byte as its low eight bits.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Each following byte is the previous value minus the source byte at the advanced
                // position. Reading starts at index 4 when position starts at 3.
                value = -source!![position] + value
            }
        }
    }
}
