/*
 * Keeps lists of values in SharedPreferences as one joined string per key. A save appends the new
 * value behind a separator, a read splits the stored text back into a list, and the error callback
 * clears the preferences. The separator and storageKey come from decodeString, which builds text
 * from the companion's static tables and seeds, resolving helper methods by reflection and caching
 * them in ReflectionCache under int keys. The init block calls initEncoded and initKeys before its
 * first decodeString, because decoding reads the state those two set.
 */
package io.unico.sdk.capture

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class PreferencesListStore(private val prefs: SharedPreferences): ValueListStore {

    /**
     * Clears every key in these preferences, not only list keys, and ignores value; apply writes
     * in the background.
     */
    override fun onErrorAcessoBio(value: String) {
        prefs.edit().clear().apply()
    }

    /**
     * Saves only when the entry's value is a String; any other type leaves the preferences
     * untouched and answers false.
     */
    override fun onSystemClosedCameraTimeoutSession(entry: KeyedValue): Boolean {
        val editor = prefs.edit()
        var hasChanged = false

        if (entry.AcessoBioListener() is String) {
            hasChanged = saveEntry(entry, editor)
        }
        return hasChanged
    }

    /**
     * A missing key falls back to "", so both missing and blank text answer null; otherwise the
     * stored text split on the separator, e.g. one saved value gives a one-element list.
     */
    override fun onUserClosedCameraManually(key: String): MutableList<Any?>? {
        val stored = prefs.getString(key, "")
        return if (stored.isNullOrBlank()) null else splitValues(stored).toMutableList()
    }

    private fun saveEntry(
        entry: KeyedValue,
        editor: SharedPreferences.Editor
    ): Boolean {
        val key = entry.onUserClosedCameraManually()
        val existing = prefs.getString(key, "")

        // The first value for a key is stored without a separator, so joined text never starts
        // with one.
        if (existing.isNullOrBlank()) {
            editor.putString(key, entry.AcessoBioListener().toString())
        } else {
            val maxVolume = AudioTrack.getMaxVolume()
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            // The separator is rebuilt on every append; splitValues must produce the same text, or
            // reads will not split what saves joined.
            val separator = decodeString(
                seedA = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte(),
                input = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toShort(),
                stopIndex = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 911515550,
                seedC = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 827709137,
                startIndex = -113 - Color.green(0)
            ).intern()
            // Appends to what is stored; duplicate values are kept, in save order.
            editor.putString(key, existing + separator + entry.AcessoBioListener())
        }

        // commit writes synchronously and answers whether the write was persisted, which becomes
        // the save's result.
        return editor.commit()
    }


    companion object {
        /**
         * Table entries and seeds are XORed with this key and then narrowed, so only its low bits
         * reach a byte or short.
         */
        private const val XOR_KEY = -0x40e70c3738ccdda6L

        /**
         * Table and seed read by methodName; xorSeed's low two bits pick a name seed.
         */
        private var encodedBytes: ByteArray? = null
        private var xorSeed: Int = 0

        /**
         * Seeds and tables read by decodeString; all are static, so every instance shares them.
         */
        private var indexKey = 0
        private var charSeed = 0
        private var builderSeed = 0
        private var encryptedBytes: ByteArray? = null
        private var encryptedShorts: ShortArray? = null

        /**
         * Set once by the init block and shared by all instances.
         */
        lateinit var storageKey: String

        init {
            initEncoded()
            initKeys()
            val minVolume = AudioTrack.getMinVolume()
            storageKey = decodeString(
                seedA = (ViewConfiguration.getTapTimeout() shr 16).toByte(),
                input = TextUtils.getOffsetBefore("", 0).toShort(),
                stopIndex = 911515563 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                seedC = 827709139 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                startIndex = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 115
            ).intern()
        }

        /**
         * Splits joined text on the separator; adjacent separators yield empty strings in the
         * list.
         */
        private fun splitValues(stored: String): List<String> {
            return stored.split(decodeString(
                seedA = TextUtils.getTrimmedLength("").toByte(),
                input = Drawable.resolveOpacity(0, 0).toShort(),
                stopIndex = 911515562 - ImageFormat.getBitsPerPixel(0),
                seedC = 827709139 + Gravity.getAbsoluteGravity(0, 0),
                startIndex = -115 - TextUtils.getOffsetBefore("", 0)
            ).intern())
        }

        private fun initEncoded() {
            encodedBytes = byteArrayOf()
            xorSeed = 29
        }

        // Decodifica uma string ofuscada a partir das tabelas e chaves estáticas
        private fun decodeString(
            seedA: Byte,
            input: Short,
            stopIndex: Int,
            seedC: Int,
            startIndex: Int
        ): String {
            // Scratch holder: one field is the table cursor, one the loop counter, and two the
            // previous and current chars.
            val result = DeviceInfoResult()
            val builder = StringBuilder()

            // The length first comes from a reflective call on startIndex and charSeed; -1 means
            // it must be read from a table instead.
            var length = invokeCached(210189728, arrayOf(startIndex, charSeed)) {
                val pointLength = PointF.length(0.0f, 0.0f)
                val source = ReflectionCache.loadClass(
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 103,
                    (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 38,
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                ) as Class<*>
                source.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            } as Int

            val lengthFromTable = if (length == -1) 1 else 0
            if (lengthFromTable != 0) {
                var table = encryptedBytes
                if (table != null) {
                    // Each table byte is mapped through a reflective call, resolved once and then
                    // served from the cache under the same key.
                    val mapped = ByteArray(table.size)
                    var i = 0
                    while (i < table.size) {
                        mapped[i] = invokeCached(-1125455567, arrayOf(table[i].toInt())) {
                            val source = ReflectionCache.loadClass(
                                1819 - Color.alpha(0),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 33,
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            // nameSeed is xorSeed's low two bits (0..3); nameOffset is its
                            // negation, which makes the count passed to methodName one minus
                            // nameSeed.
                            val nameSeed = (xorSeed and 3).toByte()
                            val nameOffset = (-nameSeed).toByte()
                            source.getMethod(
                                methodName(nameSeed.toInt(), nameOffset.toShort(), (nameOffset + 1).toByte().toInt()),
                                Int::class.javaPrimitiveType
                            )
                        } as Byte
                        i++
                    }
                    table = mapped
                }
                if (table != null) {
                    val index = invokeCached(210189728, arrayOf(seedC, indexKey)) {
                        val source = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 103,
                            38 - TextUtils.getOffsetBefore("", 0),
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        source.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Int
                    // Length is the unmasked table byte at index plus the unmasked charSeed,
                    // narrowed to a byte, so it can come out negative.
                    val sum = (encryptedBytes!![index].toLong() xor XOR_KEY).toInt().toByte() +
                            (charSeed.toLong() xor XOR_KEY).toInt()
                    length = sum.toByte().toInt()
                } else {
                    // Without a byte table the length is taken from the short table at seedC plus
                    // the unmasked indexKey.
                    length = ((encryptedShorts!![seedC + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (charSeed.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            // A zero or negative length skips decoding and returns an empty string.
            if (length > 0) {
                // The cursor starts near the end of the span and moves down one entry per char; it
                // sits one higher when the length came from a table.
                result.AcessoBioListener = seedC + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt() +
                        (if (lengthFromTable != 0) 1 else 0)
                val prefix = invokeCached(1462324301, arrayOf(result, stopIndex, builderSeed, builder)) {
                    val source = ReflectionCache.loadClass(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2856,
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 38,
                        (TextUtils.indexOf("", '0') + 63892).toChar()
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameOffset = (nameSeed - 1).toByte()
                    source.getMethod(
                        methodName(nameSeed.toInt(), nameOffset.toShort(), (nameOffset + 1).toByte().toInt()),
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                    )
                } as StringBuilder
                // The first char goes into the builder the call returned and becomes the previous
                // char for the loop.
                prefix.append(result.onSystemChangedTypeCameraTimeoutFaceInference)
                result.onSystemClosedCameraTimeoutSession = result.onSystemChangedTypeCameraTimeoutFaceInference

                // Only whether this copy is non-null is used, to choose byte or short entries
                // below.
                var decoded = encryptedBytes
                if (decoded != null) {
                    val plain = ByteArray(decoded.size)
                    var i = 0
                    while (i < decoded.size) {
                        plain[i] = (decoded[i].toLong() xor XOR_KEY).toByte()
                        i++
                    }
                    decoded = plain
                }
                val fromBytes = decoded != null

                // The counter starts at 1, so the loop adds length minus one chars after the
                // first.
                result.onErrorAcessoBio = 1
                while (result.onErrorAcessoBio < length) {
                    if (fromBytes) {
                        // Each char is the previous char's code plus ((entry + input) narrowed,
                        // XOR seedA), so each output depends on the one before; e.g. previous code
                        // 97 and a term of 1 give code 98.
                        val value = (encryptedBytes!![result.AcessoBioListener--].toLong() xor XOR_KEY).toInt().toByte()
                        result.onSystemChangedTypeCameraTimeoutFaceInference =
                            (result.onSystemClosedCameraTimeoutSession.code + ((value + input).toByte().toInt() xor seedA.toInt())).toChar()
                    } else {
                        val value = (encryptedShorts!![result.AcessoBioListener--].toLong() xor XOR_KEY).toInt().toShort()
                        result.onSystemChangedTypeCameraTimeoutFaceInference =
                            (result.onSystemClosedCameraTimeoutSession.code + ((value + input).toShort().toInt() xor seedA.toInt())).toChar()
                    }
                    builder.append(result.onSystemChangedTypeCameraTimeoutFaceInference)
                    result.onSystemClosedCameraTimeoutSession = result.onSystemChangedTypeCameraTimeoutFaceInference
                    result.onErrorAcessoBio++
                }
            }
            return builder.toString()
        }

        // Busca o método por reflexão uma única vez, guarda em cache e repassa a causa da falha
        private fun invokeCached(cacheKey: Int, args: Array<out Any?>, lookup: () -> Method): Any? {
            try {
                val values = ReflectionCache.values
                // A method is cached only after its lookup succeeds, so a failing lookup is
                // retried on the next call.
                var method = values.get(cacheKey)
                if (method == null) {
                    method = lookup()
                    values.put(cacheKey, method)
                }
                // A null receiver means every method resolved here must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Rethrows the cause, such as the invoked method's own exception inside an
                // InvocationTargetException; a throwable with no cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Monta o nome de um método a partir da tabela codificada
        private fun methodName(seed: Int, offset: Short, count: Int): String {
            // Builds 1 - 2·count bytes: the first is 69 - 3·seed, each next adds the table entry
            // after offset + 4, and they are read as ISO-8859-1 chars; count 0 gives a single
            // byte.
            var current = 69 - seed * 3
            val table = encodedBytes
            var index = offset + 4
            val size = 1 - count * 2
            val out = ByteArray(size)
            var position = 0
            // With no table the start shifts by index, and any name longer than one byte cannot be
            // built.
            if (table == null) {
                current += index
            }
            while (true) {
                index++
                val next = position + 1
                out[position] = current.toByte()
                // Returns once size bytes are written, so size must be at least 1, i.e. count 0 or
                // less.
                if (next == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                current += table!![index]
                position = next
            }
        }

        // Inicializa as chaves e a tabela de bytes
        private fun initKeys() {
            // Sets the seeds and byte table decodeString reads; it must run before the first
            // decode.
            indexKey = 161024885
            charSeed = -952950226
            builderSeed = 244859611
            encryptedBytes = byteArrayOf()
        }
    }

}
