/*
 * Holds one capture option as a title, label, enabled flag, details object and code. Equality and
 * hashing are computed over those five fields. toString places a prefix before each field, and
 * each prefix is built at run time by decodeString. decodeString resolves helper methods by
 * reflection and caches them in ReflectionCache.values. It then maps characters through charTable
 * and subtracts an offset to produce its output.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureOption(
    private var title: String,
    private var label: String,
    private var enabled: Boolean,
    private var details: Details,
    private var code: String,
) {

    fun isEnabled(): Boolean = enabled

    companion object {

        /**
         * buildKeyString reads this only when it needs more than one byte. At a length of 1, no
         * element is read.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed = 235
        /**
         * When non-null, decodeString remaps each entry through a method it finds by reflection,
         * and it indexes that remapped copy.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * decodeString passes this to the offset method, and the returned Int is subtracted from
         * every decoded character code.
         */
        private var magicKey = 91495653
        /**
         * Chooses the source in decodeString. True decodes the encBytes bytes, and false decodes
         * enc or positions.
         */
        private var useKeyBytes = true
        /**
         * Matters only when useKeyBytes is false. True reads the enc characters, and false reads
         * positions.
         */
        private var reverseFirst = true

        /** Builds a reflective member name from [keyBytes] into out[0]. */
        private fun buildKeyString(i: Int, b: Byte, s: Short, out: Array<Any?>) {
            // With i = 0, the buffer holds one byte, so the loop stores acc once and returns
            // before reading keyBytes.
            val len = i * 3 + 1
            var keyIdx = 3 - b * 4
            var acc = s * 4 + 111
            val key = keyBytes
            val buf = ByteArray(len)
            var idx = 0

            // With no key, acc starts from -len + keyIdx instead of from s.
            if (key == null) {
                acc = -len + keyIdx
            }
            while (true) {
                buf[idx] = acc.toByte()
                if (++idx == len) {
                    // Each byte is masked to 0..255 before it becomes a char, so a negative byte
                    // maps to the upper range instead of sign-extending.
                    out[0] = String(CharArray(buf.size) { pos -> (buf[pos].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next key entry.
                keyIdx++
                acc = -key!![keyIdx] + acc
            }
        }

        /** Decodes an obfuscated string into out[0]. */
        private fun decodeString(
            shift: Int,
            enc: String?,
            positions: IntArray?,
            encBytes: String?,
            out: Array<Any?>,
        ) {
            val rawKey = encBytes?.toByteArray(charset(""))
            val encChars = enc?.toCharArray()
            // CipherState carries index and length. The reflective step calls receive it, and the
            // loops reread both fields on every pass.
            val cursor = CipherState()

            var table = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (idx in table.indices) {
                    val codePoint = table[idx].code
                    mapped[idx] = try {
                        // Methods are cached in ReflectionCache.values under a fixed key, so the
                        // class load and the name build run only on the first miss.
                        var method = ReflectionCache.values[-1704588320]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1347 - View.MeasureSpec.getSize(0),
                                36 - KeyEvent.normalizeMetaState(0),
                                (TextUtils.lastIndexOf("", '0', 0) + 32643).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[-1704588320] = method
                        }
                        (method as Method).invoke(null, codePoint) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so that callers see the invoked method's
                        // own exception.
                        throw e.cause ?: e
                    }
                }
                // From here on, the remapped copy is used, and charTable itself stays unchanged.
                table = mapped
            }

            // The offset is fetched once per call and applied to every output character.
            val offset = try {
                var method = ReflectionCache.values[-1023055513]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2295,
                        Color.green(0) + 42,
                        (40273 - View.resolveSizeAndState(0, 0, 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildKeyString(0, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.values[-1023055513] = method
                }
                (method as Method).invoke(null, magicKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (!useKeyBytes) {
                if (reverseFirst) {
                    val decoded = CharArray(encChars!!.size)
                    cursor.length = encChars.size
                    cursor.index = 0
                    // This loop never increments the index itself. It ends only when the invoked
                    // method moves cursor.index up to cursor.length.
                    while (true) {
                        val index = cursor.index
                        val length = cursor.length
                        if (index >= length) {
                            out[0] = String(decoded)
                            return
                        }
                        // enc is read from its last character backwards, so the output order is
                        // the reverse of the input order.
                        decoded[index] = (table!![encChars[length - 1 - index].code - shift].code - offset).toChar()
                        try {
                            var method = ReflectionCache.values[1172771494]
                            if (method == null) {
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.loadClass(
                                    3176 - View.resolveSizeAndState(0, 0, 0),
                                    View.resolveSizeAndState(0, 0, 0) + 52,
                                    ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                method = owner.getMethod("", Any::class.java, Any::class.java)
                                ReflectionCache.values[1172771494] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // This loop advances the index itself and only mirrors it into cursor, and no
                // reflective step runs.
                val decoded = CharArray(positions!!.size)
                cursor.length = positions.size
                var i4 = 0
                while (true) {
                    cursor.index = i4
                    val length = cursor.length
                    if (i4 >= length) break
                    // positions are read from last to first and are lowered by shift before they
                    // index the table.
                    decoded[i4] = (table!![positions[length - 1 - i4] - shift].code - offset).toChar()
                    i4++
                }
                out[0] = String(decoded)
                return
            }

            val key = rawKey!!
            val decoded = CharArray(key.size)
            cursor.length = key.size
            cursor.index = 0
            // As in the enc path, progress depends on the invoked method advancing cursor.index.
            while (true) {
                val index = cursor.index
                val length = cursor.length
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                // Bytes are read from last to first and are raised by shift, the opposite
                // direction to the enc and positions paths.
                decoded[index] = (table!![key[length - 1 - index] + shift].code - offset).toChar()
                try {
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 3177,
                            52 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        method = owner.getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Each field follows a prefix from decodeString. Each prefix is interned, so repeated calls
     * share one String instance, and details contributes its own toString.
     */
    override fun toString(): String {
        val titlePart = arrayOfNulls<Any>(1)
        decodeString(127 - (ViewConfiguration.getEdgeSlop() shr 16), null, null, "", titlePart)
        val titlePrefix = (titlePart[0] as String).intern()
        val labelPart = arrayOfNulls<Any>(1)
        decodeString(127 - Gravity.getAbsoluteGravity(0, 0), null, null, "", labelPart)
        val labelPrefix = (labelPart[0] as String).intern()
        val enabledPart = arrayOfNulls<Any>(1)
        decodeString(TextUtils.getCapsMode("", 0, 0) + 127, null, null, "", enabledPart)
        val enabledPrefix = (enabledPart[0] as String).intern()
        val detailsPart = arrayOfNulls<Any>(1)
        decodeString(127 - TextUtils.getOffsetBefore("", 0), null, null, "", detailsPart)
        val detailsPrefix = (detailsPart[0] as String).intern()
        val detailsText = details.toString()
        val codePart = arrayOfNulls<Any>(1)
        decodeString(Color.red(0) + 127, null, null, "", codePart)
        return titlePrefix + title + labelPrefix + label + enabledPrefix + enabled + detailsPrefix + detailsText +
            (codePart[0] as String).intern() + code + ""
    }

    /**
     * Folds the fields in declaration order with multiplier 31 and counts enabled as 1 or 0. It
     * uses the same five fields that equals compares, so equal options hash alike.
     */
    override fun hashCode(): Int {
        val inner = (31 * title.hashCode() + label.hashCode())
        val combined = ((inner * 31 + (if (enabled) 1 else 0)) * 31 + details.hashCode())
        val result = combined * 31 + code.hashCode()
        return result
    }

    /**
     * Returns true only when all five fields are equal, checked with each field's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureOption) return false

        return (!(title != other.title) &&
                !(label != other.label) &&
                !(enabled != other.enabled) &&
                !(details != other.details) &&
                code == other.code)
    }
}
