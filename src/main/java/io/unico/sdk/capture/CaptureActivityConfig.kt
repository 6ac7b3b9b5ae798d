/*
 * Holds a capture activity's settings: an Activity, a label, a string map of options, a payload,
 * an optional JobService, a reflective Type and a suffix. Label and suffix are public vars; the
 * other five are private. Each getter, and several branches of equals, hashCode and toString, step
 * the companion's accessCounter and accessState, which all instances share. Each getter returns
 * its stored value only when the step it computes has the parity it expects, and otherwise throws.
 * toString builds its text from separators made by the two private decoders, which look up helper
 * methods through ReflectionCache and cache them before use.
 */
package io.unico.sdk.capture

import android.app.Activity
import android.app.job.JobService
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * The constructor is private, so new instances come only from inside this class;
 * withTypeAndPayload calls it with every field passed by name.
 */
class CaptureActivityConfig private constructor(
    session: Activity,
    @JvmField var label: String,
    options: Map<String, String>,
    payload: Any,
    extra: JobService? = null,
    type: Type,
    @JvmField var suffix: String,
) {

    /**
     * These backing fields keep the constructor arguments. The getters reach them through counter
     * checks, while equals, hashCode, toString and withTypeAndPayload read them directly with no
     * check.
     */
    private val sessionValue: Activity = session
    private val optionsValue: Map<String, String> = options
    private val payloadValue: Any = payload
    private val extraValue: JobService? = extra
    private var typeValue: Type = type

    // Resolved through the static dispatcher, which reads the stored value
    val session: Activity
        get() = dispatch(arrayOf<Any?>(this), -2123382020, 2123382020, System.identityHashCode(this)) as Activity

    /**
     * Returns the map only when accessCounter + 97 is odd. Example: from the initial accessCounter
     * 0, tick is 97, accessState becomes 97 and the map is returned; with accessCounter 1, tick 98
     * is even and the getter throws NullPointerException.
     */
    val options: Map<String, String>
        get() {
            val tick = accessCounter + 97
            accessState = tick % 128
            if (tick % 2 != 0) {
                return optionsValue
            }
            throw NullPointerException()
        }

    /**
     * Needs two parity checks: tick = accessState + 115 must be even, and then (tick mod 128) + 57
     * must be odd. Example: from the initial accessState 1, tick is 116, accessCounter becomes
     * 116, next is 173 (odd), accessState becomes 45 and the payload is returned.
     */
    val payload: Any
        get() {
            val tick = accessState + 115
            var next = tick % 128
            accessCounter = next
            if (tick % 2 != 0) {
                throw NullPointerException()
            }
            val value = payloadValue
            next += 57
            accessState = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

    /**
     * The JobService is read before the parity check and returned only when accessCounter + 3 is
     * odd; a null extra is returned as is. From the initial accessCounter 0, tick is 3, so the
     * value comes back and accessState becomes 3.
     */
    val extra: JobService?
        get() {
            val tick = accessCounter + 3
            accessState = tick % 128
            val value = extraValue
            if (tick % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Unlike the other getters, this one returns on an even tick: it computes accessState + 59 and
     * throws ArithmeticException when that sum is odd. From the initial accessState 1, tick is 60,
     * so the type is returned and accessCounter ends at 60, the second write replacing the first.
     */
    val type: Type
        get() {
            val state = accessState
            accessCounter = (state + 19) % 128
            val value = typeValue
            val tick = state + 59
            accessCounter = tick % 128
            if (tick % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Puts suffix before label, so suffix "b" and label "a" give "ba". The text is built before
     * the counter check and returned only when accessCounter + 27 is odd, as with the initial
     * counter 0 (tick 27).
     */
    fun combined(): String {
        val text = suffix + label
        val tick = accessCounter + 27
        accessState = tick % 128
        if (tick % 2 != 0) {
            return text
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Builds a new config that takes the given type and payload and reuses this one's session,
     * label, options, extra and suffix. This instance is left unchanged, and the counter step
     * after construction does not affect the returned config.
     */
    fun withTypeAndPayload(
        type: Type,
        payload: Any,
    ): CaptureActivityConfig {
        val config = CaptureActivityConfig(
            session = sessionValue,
            label = label,
            options = optionsValue,
            payload = payload,
            extra = extraValue,
            type = type,
            suffix = suffix,
        )
        val tick = accessState + 27
        accessCounter = tick % 128
        return config
    }

    companion object {
        // Counters that steer the generated control flow
        private var decodeCounter: Int = 0
        private var decodeState: Int = 1
        /**
         * accessCounter and accessState are read and written by the getters, equals, hashCode and
         * toString of every instance, while decodeCounter and decodeState are used only by the two
         * decoders.
         */
        private var accessCounter: Int = 0
        private var accessState: Int = 1

        /**
         * stringKey enters both branches of decodeString. tableKey is the key passed to the mixing
         * helper in decodeFromTable, and charTable is the source that method indexes. nameBytes is
         * the table methodName walks, and nameMask supplies the base decodeFromTable passes to it.
         */
        private val stringKey: Long = -1043367364963600783L
        private val charTable: CharArray = charArrayOf()
        private val tableKey: Long = 6980816683524060371L
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameMask: Int = 14

        // Decodes the characters of source with the given key through reflectively loaded helpers
        private fun decodeString(source: String?, key: Int, out: Array<Any?>) {
            var counter = decodeCounter
            val next = counter + 91
            decodeState = next % 128
            val chars: CharArray?
            if (source == null) {
                chars = null
            } else {
                counter += 55
                decodeState = counter % 128
                // When this step is even, the characters are computed and dropped, and a
                // NullPointerException is thrown instead.
                if (counter % 2 == 0) {
                    source.toCharArray()
                    throw NullPointerException()
                }
                chars = source.toCharArray()
            }
            // CipherState carries the key and the running index, and each helper receives it as
            // both of its Object arguments. The loops below never increment state.index
            // themselves, so they end only after the advance helper moves it past the last
            // character.
            val state = CipherState()
            state.key = key
            val length = chars!!.size
            val decoded = LongArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    break
                }
                val branch = decodeCounter + 81
                decodeState = branch % 128
                val c = chars[index]
                // Both branches look up the same two helpers under the same cache keys, so
                // whichever branch runs first stores them and later calls of either branch reuse
                // them. Only the arithmetic that folds stringKey into the helper's result differs:
                // xor on odd ticks, remainder on even ones.
                if (branch % 2 != 0) {
                    try {
                        val values = ReflectionCache.values
                        var method = values[-811286927]
                        // The helper is resolved once. ReflectionCache.loadClass picks a class
                        // from three arguments built from platform calls with fixed inputs,
                        // getMethod fetches the static method with one int and two Object
                        // parameters, and the Method is cached under -811286927.
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                -16774101 - Color.rgb(0, 0, 0),
                                TextUtils.indexOf("", '0', 0, 0) + 62,
                                (33776 - TextUtils.indexOf("", "", 0)).toChar(),
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            values.put(-811286927, method)
                        }
                        // Method.invoke with a null receiver calls the static helper with the
                        // character's code and the state.
                        val longValue = (method as Method).invoke(null, c.code, state, state) as Long
                        decoded[index] = longValue xor (stringKey xor 0x77e3debc8dcd6632L)
                        var advance = values[2103397338]
                        if (advance == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ReflectionCache.loadClass(
                                elapsedRealtime.compareTo(0L) + 2245,
                                49 - View.resolveSize(0, 0),
                                TextUtils.getCapsMode("", 0, 0).toChar(),
                            ) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            // methodName is called with half 0 here, so the name has exactly one
                            // character.
                            methodName(23, b.toShort(), (b + 1).toByte().toInt(), name)
                            advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values.put(2103397338, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the helper throws in
                        // InvocationTargetException. Rethrowing the cause lets callers see the
                        // helper's own exception, while a throwable without a cause is rethrown
                        // unchanged.
                        throw e.cause ?: e
                    }
                } else {
                    try {
                        val values = ReflectionCache.values
                        var method = values[-811286927]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val first = 3116 - uptimeMillis.compareTo(0L)
                            val second = 61 - View.resolveSize(0, 0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionCache.loadClass(
                                first,
                                second,
                                (33776 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            values.put(-811286927, method)
                        }
                        val longValue = (method as Method).invoke(null, c.code, state, state) as Long
                        // On even ticks, the helper's value is taken modulo the difference of two
                        // fixed longs, so the stored value keeps the sign of the helper's result.
                        decoded[index] = longValue % (stringKey - 8638993411641009714L)
                        var advance = values[2103397338]
                        if (advance == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectionCache.loadClass(
                                2247 - elapsedRealtimeNanos.compareTo(0L),
                                packedPosition.compareTo(0L) + 50,
                                TextUtils.indexOf("", "").toChar(),
                            ) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            methodName(23, b.toShort(), (b + 1).toByte().toInt(), name)
                            advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values.put(2103397338, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass turns each decoded long into a char by keeping its low 16 bits
            // through toInt then toChar. It again moves the index only through the advance helper,
            // and writes the String to out[0] once the index reaches the end.
            val result = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    out[0] = String(result)
                    return
                }
                result[index] = decoded[index].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var advance = values[2103397338]
                    if (advance == null) {
                        val cls = ReflectionCache.loadClass(
                            2246 - TextUtils.getOffsetBefore("", 0),
                            49 - Drawable.resolveOpacity(0, 0),
                            (android.os.Process.myTid() shr 22).toChar(),
                        ) as Class<*>
                        val b: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        methodName(23, b.toShort(), (b + 1).toByte().toInt(), name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(2103397338, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes count characters of the char table starting at offset, mixed with seed
        private fun decodeFromTable(seed: Char, count: Int, offset: Int, out: Array<Any?>) {
            // Unlike decodeString, this method takes no source string: characters come from
            // charTable[offset + index] for index 0 until count. offset + count must not exceed
            // the table's size, or the read throws ArrayIndexOutOfBoundsException. A count of 0
            // skips both loops and yields an empty string.
            val state = CipherState()
            val decoded = LongArray(count)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= count) {
                    break
                }
                val c1 = charTable[offset + index]
                try {
                    val values = ReflectionCache.values
                    var method = values[-885876667]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val first = 376 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val second = 36 - Color.blue(0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            first,
                            second,
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 31242).toChar(),
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(b.toInt(), b1.toShort(), (b1 + 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values.put(-885876667, method)
                    }
                    // Each character is first mapped to a long by a one-int helper, then mixed by
                    // a four-argument helper cached under 1900452394 with its position, tableKey
                    // and the seed's code.
                    val longValue = (method as Method).invoke(null, c1.code) as Long
                    val position = state.index.toLong()
                    val key = tableKey
                    var mix = values[1900452394]
                    if (mix == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 65,
                            Color.blue(0) + 39,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        mix = cls.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        values.put(1900452394, mix)
                    }
                    decoded[index] = (mix as Method).invoke(null, longValue, position, key, seed.code) as Long
                    var advance = values[-895814892]
                    if (advance == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.getTrimmedLength("") + 640,
                            45 - View.resolveSizeAndState(0, 0, 0),
                            (View.getDefaultSize(0, 0) + 12841).toChar(),
                        ) as Class<*>
                        // The name's base is nameMask and 0x17. The lookup runs once because the
                        // Method is cached under -895814892, the same key the second loop uses.
                        val b = (nameMask and 0x17).toByte()
                        val b1: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        methodName(b.toInt(), b1.toShort(), (b1 + 1).toByte().toInt(), name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val tick = decodeCounter + 73
                decodeState = tick % 128
            }
            val result = CharArray(count)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= count) {
                    out[0] = String(result)
                    return
                }
                val tick = decodeCounter + 23
                decodeState = tick % 128
                result[index] = decoded[index].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var advance = values[-895814892]
                    if (advance == null) {
                        val first = -16776576 - Color.rgb(0, 0, 0)
                        val second = 44 - TextUtils.indexOf("", '0', 0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.loadClass(
                            first,
                            second,
                            (12842 - threadTime.compareTo(-1L)).toChar(),
                        ) as Class<*>
                        val b = (nameMask and 0x17).toByte()
                        val b1: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        methodName(b.toInt(), b1.toShort(), (b1 + 1).toByte().toInt(), name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a short method name from the name byte table
        private fun methodName(base: Int, offset: Short, half: Int, out: Array<Any?>) {
            // Builds a string of length 1 - 2 * half. The first byte is base + 98, and each later
            // byte adds the table entry that follows, starting at offset + 5. Every call in this
            // file passes half 0, so the length is 1, one byte is written and the table is never
            // indexed.
            val table = nameBytes
            val length = 1 - half * 2
            var value = base + 98
            var position = offset + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // A null table makes the first byte position + last instead of base + 98.
            if (table == null) {
                value = position + last
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value = table!![position] + value
            }
        }

        @JvmStatic
        fun dispatch(o: Array<Any?>, i1: Int, i2: Int, i3: Int): Any {
            return this.sessionOf(o)
        }

        /**
         * From the initial accessCounter 0, tick is 35 (odd), so accessState becomes 35 and the
         * session is returned; an even tick throws NullPointerException.
         */
        private fun sessionOf(o: Array<Any?>): Any {
            val config = o[0] as CaptureActivityConfig
            val tick = accessCounter + 35
            accessState = tick % 128
            val value = config.sessionValue
            if (tick % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
    }

    /**
     * Compares the fields in the order session, label, options, payload, extra, type, suffix, and
     * stops at the first difference. The session is compared by reference with ===, so two configs
     * wrapping distinct Activity objects never match; every other field uses ==.
     */
    override fun equals(other: Any?): Boolean {
        // The identity case returns true before any field is read.
        if (this === other) {
            val tick = accessState + 35
            accessCounter = tick % 128
            return true
        }
        if (other !is CaptureActivityConfig) return false
        if (sessionValue !== other.sessionValue) return false
        if (label == other.label) {
            if (optionsValue != other.optionsValue) {
                val tick = accessState + 93
                accessCounter = tick % 128
                return false
            }
            if (payloadValue != other.payloadValue) return false
            if (extraValue != other.extraValue) return false
            if (typeValue != other.typeValue) {
                val state = accessState
                accessCounter = (state + 87) % 128
                accessCounter = (state + 107) % 128
                return false
            }
            if (suffix != other.suffix) {
                val tick = accessCounter + 43
                accessState = tick % 128
                return tick % 2 == 0
            }
            return true
        }
        val tick = accessCounter + 31
        accessState = tick % 128
        return false
    }

    /**
     * Folds the seven fields with the usual multiply-by-31 scheme, in the same order equals
     * compares them. A null extra contributes 0, and the counter steps on that branch do not
     * change the result.
     */
    override fun hashCode(): Int {
        val result = (((sessionValue.hashCode() * 31 + label.hashCode()) * 31 +
            optionsValue.hashCode()) * 31 + payloadValue.hashCode()) * 31
        val current = extraValue
        var extraHash = 0
        if (current != null) {
            extraHash = current.hashCode()
        } else {
            val tick = accessState + 45
            accessCounter = tick % 128
            val next = accessCounter + 37
            accessState = next % 128
        }
        return ((result + extraHash) * 31 + typeValue.hashCode()) * 31 + suffix.hashCode()
    }

    /**
     * The text is a decoded prefix and the session, then for each of label, options, payload,
     * extra and type a decoded separator followed by that field's text, and finally a decoded
     * closing part and the suffix. Decoding runs again on every call, and only the Method lookups
     * are cached. A null extra prints as "null". From the initial accessState 1, tick is 74
     * (even), so the text is returned; an odd tick throws NullPointerException.
     */
    override fun toString(): String {
        val flag = 0
        val part0 = arrayOfNulls<Any>(1)
        decodeString("", View.resolveSizeAndState(0, 0, 0) + 19609, part0)
        // intern returns the pooled instance, so repeated calls share one String object for each
        // distinct decoded part.
        val prefix = (part0[0] as String).intern()
        val sessionText = sessionValue.toString()
        val part1 = arrayOfNulls<Any>(1)
        decodeFromTable(
            View.getDefaultSize(0, 0).toChar(),
            MotionEvent.axisFromString("") + 7,
            ViewConfiguration.getDoubleTapTimeout() shr 16,
            part1,
        )
        val labelSeparator = (part1[0] as String).intern()
        val labelText = label
        val part2 = arrayOfNulls<Any>(1)
        decodeString("", 48079 - View.resolveSize(0, 0), part2)
        val optionsSeparator = (part2[0] as String).intern()
        val optionsText = optionsValue.toString()
        val part3 = arrayOfNulls<Any>(1)
        decodeString("", 38500 - TextUtils.lastIndexOf("", '0', 0, 0), part3)
        val payloadSeparator = (part3[0] as String).intern()
        val payloadText = payloadValue.toString()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val part4 = arrayOfNulls<Any>(1)
        decodeString("", 7994 - elapsedCpuTime.compareTo(0L), part4)
        val extraSeparator = (part4[0] as String).intern()
        val extraText = extraValue.toString()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val part5 = arrayOfNulls<Any>(1)
        decodeFromTable(
            (25131 - KeyEvent.getDeadChar(0, 0)).toChar(),
            TextUtils.getOffsetBefore("", 0) + 15,
            elapsedRealtime.compareTo(0L) + 5,
            part5,
        )
        val typeSeparator = (part5[0] as String).intern()
        val typeText = typeValue.toString()
        val part6 = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.getCapsMode("", 0, 0) + 30089, part6)
        val text = prefix + sessionText + labelSeparator + labelText + optionsSeparator + optionsText +
            payloadSeparator + payloadText + extraSeparator + extraText + typeSeparator + typeText +
            (part6[0] as String).intern() + suffix + ""
        val tick = accessState + 73
        accessCounter = tick % 128
        if ((if (tick % 2 == 0) 1 else flag) != 0) {
            return text
        }
        throw NullPointerException()
    }
}
