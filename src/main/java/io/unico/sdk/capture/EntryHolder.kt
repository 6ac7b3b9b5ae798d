/*
 * Holds one key and value pair and exposes it as a two-entry map, as text, and through value
 * equality. The map keys and the fixed parts of the text are not stored as literals. toMap and
 * toString each call decode, which rebuilds a string from a digraph table and then applies an xor
 * step. decode finds its helper methods by reflection through readName and ReflectionCache, and
 * caches each Method under a fixed integer key. The public methods also step the shared companion
 * counters guardState and guardCounter, and the throw checks in toMap, toString and hashCode
 * depend on the parity of those counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are fixed at construction. value may be any non-null object, and its own equals and
 * hashCode decide whether two holders are equal.
 */
class EntryHolder(private val key: String, private val value: Any) {
    fun toMap(): Map<String, Any> {
        // With the initial state (guardState 1, guardCounter 0), step is 50 and check below is
        // 115, which is odd, so the map is returned.
        val step = guardState + 49
        guardCounter = step % 128
        // decode writes its result into slot 0 of a one-element array instead of returning it, and
        // the cast below assumes decode filled that slot.
        val keyName = arrayOfNulls<Any>(1)
        decode(TextUtils.getTrimmedLength("") + 4, "", (KeyEvent.normalizeMetaState(0) + 118).toByte(), keyName)
        // intern returns the canonical String instance, so repeated calls share one string for
        // each map key.
        val keyEntry = (keyName[0] as String).intern() to key
        val valueName = arrayOfNulls<Any>(1)
        decode(Color.argb(0, 0, 0, 0) + 5, "", (103 - TextUtils.indexOf("", '0')).toByte(), valueName)
        val valueEntry = (valueName[0] as String).intern() to value
        // If both decoded names came out equal, mapOf would keep only the later pair and the map
        // would have one entry.
        val map = mapOf<String, Any>(keyEntry, valueEntry)
        val check = guardCounter + 65
        guardState = check % 128
        if (check % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return map
    }

    /**
     * Joins a decoded prefix, key, a decoded separator and value, and value is rendered through
     * its own toString.
     */
    override fun toString(): String {
        val elapsed = SystemClock.elapsedRealtime()
        // The length depends on the sign of elapsedRealtime: a positive reading subtracts 1 from
        // 16, and zero subtracts nothing.
        val prefixLength = 16 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
        val prefix = arrayOfNulls<Any>(1)
        decode(prefixLength, "", (ExpandableListView.getPackedPositionGroup(0L) + 63).toByte(), prefix)
        val start = (prefix[0] as String).intern()
        // Shifting the double-tap timeout right by 16 adds 0 for any timeout below 65536 ms, which
        // leaves 8.
        val separatorLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 8
        val separator = arrayOfNulls<Any>(1)
        decode(separatorLength, "", (72 - Gravity.getAbsoluteGravity(0, 0)).toByte(), separator)
        val text = start + key + (separator[0] as String).intern() + value
        val check = guardCounter + 21
        guardState = check % 128
        // Unlike toMap, an odd check means success here. Only guardState is written, so
        // guardCounter keeps whatever the last call left in it.
        if (check % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        // Guard counters: guardState stays odd, so the throwing branches are never taken.
        private var guardCounter = 0
        private var guardState = 1

        // Counters touched while decoding; they do not affect the output.
        private var decodeCounter = 0
        private var decodeState = 1

        // Digraph lookup table and its width for decode.
        private var table: CharArray? = charArrayOf()
        private var tableWidth = '\u8abd'

        // Source bytes for readName.
        private var nameBytes: ByteArray? = byteArrayOf()

        // Decodes a string with a Playfair-style digraph table, then xors every char.
        private fun decode(length: Int, source: String?, offset: Byte, out: Array<Any?>) {
            // length is the output size, source supplies the input chars, offset is subtracted
            // from chars that are not substituted through the table, and out receives the result
            // in slot 0.
            val chars: CharArray?
            if (source != null) {
                chars = source.toCharArray()
                val step = decodeCounter + 7
                decodeState = step % 128
            } else {
                chars = null
            }
            // One state object carries the position, the current pair, and the row and column
            // values between this loop and the reflective helpers, which receive it as arguments.
            val state = Geolocation()
            var alphabet = table
            // When a table is present, each entry first passes through the reflective mapper, so
            // lookups use the mapped alphabet rather than the stored one.
            if (alphabet != null) {
                val mapped = CharArray(alphabet.size)
                for (n in 0 until alphabet.size) {
                    val mappedChar = try {
                        @Suppress("UNCHECKED_CAST")
                        val cache = ReflectionCache.values as MutableMap<Int, Any?>
                        // Lookups are cached in ReflectionCache.values. The first call resolves
                        // the class and gets the method name from readName, and later calls reuse
                        // the cached Method.
                        var mapper = cache[461659303]
                        if (mapper == null) {
                            val owner = ReflectionCache.loadClass(
                                View.getDefaultSize(0, 0) + 2011,
                                Color.argb(0, 0, 0, 0) + 43,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            readName(0, 0, 0, name)
                            mapper = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[461659303] = mapper
                        }
                        (mapper as Method).invoke(null, alphabet[n].code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and an exception without a cause is rethrown as it is.
                        throw e.cause ?: e
                    }
                    mapped[n] = mappedChar
                }
                alphabet = mapped
            }
            val width: Int = try {
                @Suppress("UNCHECKED_CAST")
                val cache = ReflectionCache.values as MutableMap<Int, Any?>
                // This reuses the mapper cache key from the loop above, so whichever path resolves
                // first supplies the Method for both.
                var mapper = cache[461659303]
                if (mapper == null) {
                    val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val classId = (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 2011
                    val nameId = (ViewConfiguration.getWindowTouchSlop() shr 8) + 43
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        classId,
                        nameId,
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    readName(0, 0, 0, name)
                    mapper = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[461659303] = mapper
                }
                ((mapper as Method).invoke(null, tableWidth.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairEnd: Int
            // An odd length leaves the last char unpaired, and that char is only shifted by
            // offset. For example, length 5 decodes indices 0 to 3 as two pairs and index 4 alone.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars!![pairEnd].code - offset).toChar()
            } else {
                pairEnd = length
            }
            // Pairs are walked two chars at a time from position 0 up to pairEnd. With fewer than
            // two paired chars, substitution is skipped entirely.
            if (pairEnd > 1) {
                val step = decodeState + 123
                decodeCounter = step % 128
                state.position = 0
                while (true) {
                    val pos = state.position
                    if (pos >= pairEnd) {
                        break
                    }
                    val first = chars!![pos]
                    state.first = first
                    val second = chars[pos + 1]
                    state.second = second
                    // A doubled char is not looked up as a digraph, so both chars take the plain
                    // offset shift instead.
                    if (first == second) {
                        result[pos] = (first.code - offset).toChar()
                        result[pos + 1] = (second.code - offset).toChar()
                    } else {
                        // The reflective locate call receives the state and width several times.
                        // Its result is compared with state.col2, which is read back from state
                        // after the call.
                        val column = try {
                            @Suppress("UNCHECKED_CAST")
                            val cache = ReflectionCache.values as MutableMap<Int, Any?>
                            var locate = cache[-597457912]
                            if (locate == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
                                    30 - TextUtils.lastIndexOf("", '0', 0),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                locate = owner.getMethod("", *types)
                                cache[-597457912] = locate
                            }
                            val args = arrayOf<Any?>(
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            )
                            (locate as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val col2 = state.col2
                        // When the columns are equal, the first char's table index comes from the
                        // shift helper, while the second char uses row2 * width + col2 directly.
                        if (column == col2) {
                            val index = try {
                                @Suppress("UNCHECKED_CAST")
                                val cache = ReflectionCache.values as MutableMap<Int, Any?>
                                var shift = cache[-1904893869]
                                if (shift == null) {
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val owner = ReflectionCache.loadClass(
                                        175 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                        36 - TextUtils.indexOf("", "", 0),
                                        (48 - AndroidCharacter.getMirror('0').code).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    shift = owner.getMethod("", *types)
                                    cache[-1904893869] = shift
                                }
                                val args = arrayOf<Any?>(
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                )
                                (shift as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.row2 * width + state.col2
                            val at = state.position
                            result[at] = alphabet!![index]
                            result[at + 1] = alphabet[secondIndex]
                        } else {
                            val row1 = state.row1
                            val row2 = state.row2
                            // When the rows are equal, both columns move one step left with
                            // wraparound. For example, width 5 and col1 0 gives (0 + 5 - 1) % 5 =
                            // 4.
                            if (row1 == row2) {
                                state.col1 = (state.col1 + width - 1) % width
                                val col1 = state.col1
                                state.col2 = (col2 + width - 1) % width
                                val newCol2 = state.col2
                                val at = state.position
                                result[at] = alphabet!![row1 * width + col1]
                                result[at + 1] = alphabet[row2 * width + newCol2]
                                val counterStep = decodeCounter + 41
                                decodeState = counterStep % 128
                            } else {
                                // When the row and column both differ, the columns are swapped:
                                // the first char takes row1 with col2, and the second takes row2
                                // with col1.
                                val secondIndex = row2 * width + state.col1
                                val at = state.position
                                result[at] = alphabet!![row1 * width + col2]
                                result[at + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    // Advancing by 2 is what ends the loop, and each branch above writes exactly
                    // the positions at and at + 1.
                    state.position += 2
                }
            }
            // The xor runs over the whole output, including the unpaired tail and the
            // offset-shifted chars, and flips only the bits set in 0x359a.
            var n = 0
            while (n < length) {
                val step = decodeCounter + 29
                decodeState = step % 128
                result[n] = (result[n].code xor 0x359a).toChar()
                n++
                val nextStep = decodeState + 73
                decodeCounter = nextStep % 128
            }
            // out[0] is set only when decode completes normally, so an exception leaves the
            // caller's slot null.
            out[0] = String(result)
        }

        // Builds a reflective method name from the running differences of nameBytes.
        private fun readName(startParam: Int, lengthParam: Byte, seedParam: Short, out: Array<Any?>) {
            // With lengthParam 0 the length is 1. Each unit of lengthParam subtracts 4, so a
            // negative value makes the result longer.
            val length = 1 - lengthParam * 4
            // For zero arguments, source starts at index 4 of nameBytes and seed is 100.
            var source = 4 - startParam * 3
            val bytes = nameBytes
            val seed = 100 - seedParam * 4
            val result = ByteArray(length)
            // acc first holds the last output index. When bytes is present, it is then reused as
            // the running byte value.
            var acc = length - 1
            run build@{
                var delta: Int
                var next: Int
                val end: Int
                if (bytes == null) {
                    delta = seed
                    next = 0
                    end = acc
                } else {
                    val first = 0
                    result[first] = seed.toByte()
                    next = first + 1
                    // A one-byte result stops after writing the seed, so nameBytes is never read.
                    // This is the case for the all-zero arguments that decode passes.
                    if (first == acc) {
                        return@build
                    }
                    delta = bytes[source].toInt()
                    end = acc
                    acc = seed
                }
                while (true) {
                    source++
                    val at = next
                    // Each output byte is the previous value minus the current source byte. For
                    // example, seed 100 and a source byte of 10 give 90, and a next byte of -5
                    // then gives 95.
                    acc += -delta
                    result[at] = acc.toByte()
                    next = at + 1
                    if (at == end) {
                        break
                    }
                    // The next delta is read only after the end check, so no byte past the last
                    // needed index is accessed.
                    delta = bytes!![source].toInt()
                }
            }
            // Each byte becomes one char (high byte zero).
            out[0] = String(result, Charsets.ISO_8859_1)
        }
    }

    /**
     * Two holders are equal when both key and value are equal by equals. The counter updates in
     * some branches do not change the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val state = guardState
            val step = state + 71
            guardCounter = step % 128
            val nextStep = state + 7
            guardCounter = nextStep % 128
            return true
        }
        if (other !is EntryHolder) {
            val step = guardCounter + 27
            guardState = step % 128
            return false
        }

        // A key mismatch returns without touching the counters, unlike the value mismatch branch
        // below.
        if (key != other.key) {
            return false
        }
        if (value != other.value) {
            val step = guardCounter + 37
            guardState = step % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val step = guardState + 91
        guardCounter = step % 128
        var result = key.hashCode()
        // This is the usual 31-multiplier combination. For example, a key hash of 2 and a value
        // hash of 5 give 67, so equal holders hash equally, as equals requires.
        result = 31 * result + value.hashCode()
        val check = guardCounter + 65
        guardState = check % 128
        if (check % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

}
