/*
 * Holds a record of eleven nullable text and number fields, with value equality, hashing and a
 * text form. The text form interleaves the field values with eleven labels, and each label is
 * produced at call time by one of two private routines in the companion object. One routine slices
 * and transforms a shared char table. The other runs a keyed stream over its input text. Both
 * resolve helper methods through reflection, keep the resolved Method objects in
 * ReflectionCache.values under fixed integer keys, and build method names from the shared byte
 * table through a third routine.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class CaptureData private constructor(
    @JvmField var title: String? = null,
    @JvmField var ratio: Double? = null,
    @JvmField var subtitle: String? = null,
    @JvmField var summary: String? = null,
    @JvmField var caption: String? = null,
    val weight: Double? = null,
    val limit: Double? = null,
    @JvmField var hint: String? = null,
    @JvmField var begin: String? = null,
    @JvmField var offset: Double? = null,
    @JvmField var suffix: String? = null,
) {
    /**
     * Sets all eleven fields to null. Weight and limit then stay null for the life of the object,
     * since they cannot be reassigned.
     */
    constructor() : this(null, null, null, null, null, null, null, null, null, null, null)

    companion object {
        // Shared byte table that decodeMethodName reads as a run of deltas; its entry at index 3
        // supplies the length and offset arguments to every decodeMethodName call.
        private val accessOrder: ByteArray = byteArrayOf()
        private val accessOrderAccessOrder: Int = 166
        // Shared char table that decodeTableString first maps char by char through a reflected
        // helper and then slices by the start and length in its layout.
        private var lastSeen: CharArray? = charArrayOf()
        // This mask and the two below are each XORed with one fixed 64-bit constant inside
        // decodeCipherString before being folded into every output char.
        private var lastSeenAppenderAccessOrder: Long = 6839738066101246680L
        private var intMask: Int = -1088315673
        private var charMask: Char = '\u9ad8'

        // Builds a string from a slice of the shared char table, optionally mixed, rotated, reversed and shifted.
        private fun decodeTableString(
            mixText: String?,
            layout: IntArray,
            reverse: Boolean,
            out: Array<Any?>,
        ) {
            // Each byte of mixText acts as a per-position flag in the mixing pass below; a null
            // mixText skips that pass entirely.
            val mixBytes = mixText?.toByteArray(charset(""))
            val cursor = CipherState()
            // The layout array is read as start, length, shift and rotation, so it must hold at
            // least four entries.
            val start = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            // A null table is used as is; otherwise every char is replaced by the result of a
            // one-int reflected helper before slicing, so the slice below reads the mapped chars.
            var table = lastSeen
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    val item = table[i]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(item.code)
                        val values = ReflectionCache.values
                        // The Method is looked up under a fixed key and resolved only on a miss:
                        // the class comes from ReflectionCache.loadClass, the name from
                        // decodeMethodName, and the result is stored back so later calls skip the
                        // lookup.
                        var method: Any? = values[183929420]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionType(0L) + 1048,
                                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 60,
                                (7349 - View.resolveSize(0, 0)).toChar(),
                            ) as Class<*>
                            // The arguments to decodeMethodName come from the companion's byte
                            // table and constant, not from the caller's input, so each cache key
                            // always resolves to the same method name.
                            val first = (accessOrderAccessOrder and 0xb).toByte()
                            val second = accessOrder[3]
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(first, second.toShort(), (second - 1).toByte(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[183929420] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method, so the cause
                        // is rethrown when present and callers see the helper's own exception
                        // rather than the wrapper.
                        throw e.cause ?: e
                    }
                    decoded[i] = charValue
                }
                table = decoded
            }
            // Copies length chars beginning at start from the mapped table; start plus length must
            // not exceed the table size, or System.arraycopy throws.
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (mixBytes != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                // The previous variable carries the last produced char into the next step, so each
                // output char depends on the one before it; the first step sees a zero char.
                var previous = '\u0000'
                while (cursor.index < length) {
                    val index = cursor.index
                    // A flag byte of exactly 1 sends the position through one two-int helper, and
                    // any other value sends it through a different one; both take the current and
                    // previous chars.
                    if (mixBytes[index] == 1.toByte()) {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val values = ReflectionCache.values
                            var method: Any? = values[-1886657437]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "", 0) + 963,
                                    44 - SystemClock.uptimeMillis().compareTo(0L),
                                    (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
                                ) as Class<*>
                                val first = (accessOrder[3] + 1).toByte()
                                val second = accessOrder[3]
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(first, second.toShort(), (second - 1).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                values[-1886657437] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Both branches write exactly one char to mixed at the current index
                        // before the cursor moves.
                        mixed[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val values = ReflectionCache.values
                            var method: Any? = values[1583391445]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    2971 - AudioTrack.getMaxVolume().compareTo(0.0f),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 43,
                                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
                                ) as Class<*>
                                val first = accessOrder[3]
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(first, second.toShort(), (second - 1).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                values[1583391445] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = charValue
                    }
                    // Reads the char just written, using cursor.index as it stands before the
                    // advance call below.
                    previous = mixed[cursor.index]
                    try {
                        // The cursor is passed twice to a reflected helper. The loop has no index
                        // increment of its own, so it ends only if that helper moves cursor.index
                        // forward.
                        val args = arrayOf<Any?>(cursor, cursor)
                        val values = ReflectionCache.values
                        var method: Any? = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 140,
                                34 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Later steps work on the mixed chars, not on the raw slice.
                chars = mixed
            }
            // Moves the first rotation chars to the end: with length 5 and rotation 2, split is 3,
            // so "abcde" becomes "cdeab". The rotation must not exceed length, and zero or
            // negative values skip the step.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so with rotation 2 and reverse set, "abcde" ends as
            // "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                var i = 0
                while (true) {
                    cursor.index = i
                    if (i >= length) {
                        break
                    }
                    reversed[i] = chars[length - i - 1]
                    i++
                }
                chars = reversed
            }
            // Subtracts the shift from every char code, so a shift of 3 turns 'd' into 'a'; a
            // shift of zero or below leaves the chars unchanged.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    val i = cursor.index
                    chars[i] = chars[i] - layout[2]
                    cursor.index = i + 1
                }
            }
            // The result goes into the first slot of the caller's array rather than being
            // returned; toString reads it back from there.
            out[0] = String(chars)
        }

        // Decodes a string with a keyed stream whose state is advanced through reflected helpers.
        private fun decodeCipherString(
            seedText: String?,
            seedMask: Char,
            keyText: String?,
            keyShift: Int,
            data: String?,
            out: Array<Any?>,
        ) {
            // All three strings must be non-null, since the !! checks below throw a
            // NullPointerException otherwise.
            val dataChars = data?.toCharArray()
            val keyChars = keyText?.toCharArray()
            val seedChars = seedText?.toCharArray()
            val state = CipherState()
            // The seed and key arrays are copied so the per-char updates below act on these copies
            // only.
            val seedLength = seedChars!!.size
            val seed = CharArray(seedLength)
            val keyLength = keyChars!!.size
            val key = CharArray(keyLength)
            System.arraycopy(seedChars, 0, seed, 0, seedLength)
            System.arraycopy(keyChars, 0, key, 0, keyLength)
            // Before the loop, the first seed char is XORed with seedMask and the key's third char
            // is raised by keyShift, so the key needs at least three chars. The addition wraps
            // within 16 bits, so a keyShift of -1 acts as a decrease by one.
            seed[0] = (seed[0].code xor seedMask.code).toChar()
            key[2] = key[2] + keyShift.toChar().code
            // The output has one char per data char. The loop index lives in state, so the
            // reflected helpers can read it.
            val dataLength = dataChars!!.size
            val result = CharArray(dataLength)
            state.index = 0
            while (state.index < dataLength) {
                val values: MutableMap<Any?, Any?>
                val first: Int
                val second: Int
                try {
                    val args = arrayOf<Any?>(state)
                    values = ReflectionCache.values
                    var method: Any? = values[-1733323225]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1766 - ImageFormat.getBitsPerPixel(0),
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 52,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        ) as Class<*>
                        val tableByte = accessOrder[3]
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(5, tableByte.toShort(), (tableByte - 1).toByte(), name)
                        // The helper is looked up with a single Object parameter, matching the
                        // state object passed to it.
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        values[-1733323225] = method
                    }
                    // The values first and second come from two one-argument helpers given the
                    // state, and they index key and seed, so they must fall within those arrays.
                    first = (method as Method).invoke(null, *args) as Int
                    val args2 = arrayOf<Any?>(state)
                    var method2: Any? = values[351683580]
                    if (method2 == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 1977,
                            35 - KeyEvent.getDeadChar(0, 0),
                            (58425 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                        ) as Class<*>
                        val tableByte = accessOrder[3]
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(10, tableByte.toShort(), (tableByte - 1).toByte(), name)
                        method2 = cls.getMethod(name[0] as String, Any::class.java)
                        values[351683580] = method2
                    }
                    second = (method2 as Method).invoke(null, *args2) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The seed is read cyclically over its first four entries through index % 4, so it
                // needs at least four chars; at index 6, for example, the seed char at position 2
                // is used.
                val product = seed[state.index % 4].code * 32718
                val keyChar = key[first]
                try {
                    val args = arrayOf<Any?>(state, product, keyChar.code)
                    var method: Any? = values[1203819248]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 1725,
                            View.resolveSize(0, 0) + 41,
                            ((android.os.Process.myTid() shr 22) + 27416).toChar(),
                        ) as Class<*>
                        val tableByte = accessOrder[3]
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(12, tableByte.toShort(), (tableByte - 1).toByte(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        values[1203819248] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // This reads seed[second] before it is overwritten below, so the old seed char
                // feeds the new key char.
                val product2 = seed[second].code * 32718
                val keyChar2 = key[first]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(product2, keyChar2.code)
                    var method: Any? = values[-439014654]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            175 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            android.os.Process.getElapsedCpuTime().compareTo(0L) + 35,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        ) as Class<*>
                        // Unlike the other lookups, this one passes its name straight to getMethod
                        // without going through decodeMethodName.
                        method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[-439014654] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key entry at second changes on every step, so later lookups through
                // key[first] can see values written by earlier steps.
                key[second] = charValue
                // The value of seed[second] is taken from state.value as it stands after the
                // three-argument call above.
                seed[second] = state.value.toChar()
                val index = state.index
                val dataChar = dataChars[index]
                // The output char is the XOR of the updated seed char, the input char and three
                // masks; only the low 16 bits survive the final toChar.
                val mixed = seed[second].code.toLong() xor dataChar.code.toLong() xor
                    (lastSeenAppenderAccessOrder xor 0x5eeba1885aae9ad8L)
                result[index] = ((intMask.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor mixed xor
                    (charMask.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // The loop advances from the index as read after the helpers ran, so a helper that
                // moved state.index changes which data char comes next.
                state.index = index + 1
            }
            // The result is written into the caller's one-slot array, as in decodeTableString.
            out[0] = String(result)
        }

        // Builds a reflected method name from the byte table.
        private fun decodeMethodName(
            seed: Byte,
            length: Short,
            offset: Byte,
            out: Array<Any?>,
        ) {
            // The output size is 1 - length * 4, so length must be zero or negative: a length of
            // -2 yields 9 bytes, and a length of 0 yields 1 byte.
            val size = 1 - length * 4
            val table: ByteArray? = accessOrder
            // The position starts at offset + 4 and is incremented before each read, so the first
            // delta comes from offset + 5.
            var position = offset + 4
            // The first byte is seed + 108. Each later byte adds the next table delta to the
            // running value, which is truncated to a byte when stored.
            var value = seed + 108
            val bytes = ByteArray(size)
            var index: Int
            if (table == null) {
                value += position
                index = 0
            } else {
                index = 0
            }
            // The loop writes the current value and then stops once size bytes are filled, so the
            // last delta read is never used.
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so the
                    // name matches the computed byte sequence exactly.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![position]
                index = next
            }
        }
    }

    /**
     * Compares all eleven fields in declaration order and returns false at the first difference;
     * two instances with all fields null are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureData) return false

        if (title != other.title) return false
        // Casting to Any? makes the comparison use Double.equals rather than IEEE comparison, so
        // NaN equals NaN and 0.0 differs from -0.0, matching Double.hashCode below.
        if ((ratio as Any?) != other.ratio) return false
        if (subtitle != other.subtitle) return false
        if (summary != other.summary) return false
        if (caption != other.caption) return false
        if ((weight as Any?) != other.weight) return false
        if ((limit as Any?) != other.limit) return false
        if (hint != other.hint) return false
        if (begin != other.begin) return false
        if ((offset as Any?) != other.offset) return false
        return suffix == other.suffix
    }

    /**
     * Folds each field's hash in declaration order with the multiply-by-31 scheme, where a null
     * contributes 0. An instance with all fields null hashes to 0, and equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (ratio?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (summary?.hashCode() ?: 0)
        result = 31 * result + (caption?.hashCode() ?: 0)
        result = 31 * result + (weight?.hashCode() ?: 0)
        result = 31 * result + (limit?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (begin?.hashCode() ?: 0)
        result = 31 * result + (offset?.hashCode() ?: 0)
        result = 31 * result + (suffix?.hashCode() ?: 0)
        return result
    }

    /**
     * Every call recomputes all eleven labels; only the reflected Method objects are reused
     * through ReflectionCache.values.
     */
    override fun toString(): String {
        val out0 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), true, out0)
        // Interning lets repeated calls share one String instance per label text, even though each
        // run of the routine allocates a new string.
        val label0 = (out0[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        decodeCipherString(
            "",
            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
            "",
            -670687971 - TextUtils.indexOf("", ""),
            "",
            out1,
        )
        val label1 = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), true, out2)
        val label2 = (out2[0] as String).intern()
        val out3 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), true, out3)
        val label3 = (out3[0] as String).intern()
        val out4 = arrayOfNulls<Any>(1)
        decodeCipherString(
            "",
            View.resolveSizeAndState(0, 0, 0).toChar(),
            "",
            ViewConfiguration.getJumpTapTimeout() shr 16,
            "",
            out4,
        )
        val label4 = (out4[0] as String).intern()
        val out5 = arrayOfNulls<Any>(1)
        decodeCipherString(
            "",
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
            "",
            View.MeasureSpec.getSize(0) + 1203284199,
            "",
            out5,
        )
        val label5 = (out5[0] as String).intern()
        val out6 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), true, out6)
        val label6 = (out6[0] as String).intern()
        val out7 = arrayOfNulls<Any>(1)
        decodeCipherString(
            "",
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
            "",
            TextUtils.lastIndexOf("", '0') - 422353618,
            "",
            out7,
        )
        val label7 = (out7[0] as String).intern()
        val out8 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), false, out8)
        val label8 = (out8[0] as String).intern()
        val out9 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), true, out9)
        val label9 = (out9[0] as String).intern()
        val out10 = arrayOfNulls<Any>(1)
        decodeCipherString(
            "",
            TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f).toChar(),
            "",
            View.combineMeasuredStates(0, 0),
            "",
            out10,
        )
        val label10 = (out10[0] as String).intern()
        // Labels and values alternate in declaration order. String concatenation renders a null
        // field as the text "null", and the trailing empty string adds nothing.
        return label0 + title + label1 + ratio + label2 + subtitle + label3 + summary + label4 + caption + label5 + weight + label6 + limit + label7 + hint + label8 + begin + label9 + offset + label10 + suffix + ""
    }
}
