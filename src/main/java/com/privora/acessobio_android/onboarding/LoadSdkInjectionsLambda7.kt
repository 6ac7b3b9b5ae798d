/*
 * Supplies a keys repository built over the ItemStore registered in ServiceLocator, acting as a
 * no-argument factory function. invoke delegates to createProvider, which resolves the store and
 * wraps it; when none is registered it builds an error message through decodeString and throws
 * NotImplementedError. decodeString and decodeLookupName turn the stored table, key and byte
 * fields into text, and cache the reflected helper methods they need in ReflectionCache.values
 * under fixed integer keys, so each helper is looked up only once. The object's fields are shared
 * mutable state, filled in init by initKeyBytes and initCharTable before any decoding runs.
 */
package com.privora.acessobio_android.onboarding

import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CipherState
// The provider it builds on the ItemStore is the keys repository over it (nothing else builds one).
import io.unico.sdk.capture.ItemStoreKeysRepository as DefaultStoreProvider
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ItemStore
import io.unico.sdk.capture.KeysRepository as StoreProvider
import java.lang.reflect.Method

/**
 * Singleton that can be passed wherever a () -> StoreProvider factory is expected; each call
 * builds a new provider instead of reusing an earlier one.
 */
internal object LoadSdkInjectionsLambda7 : () -> StoreProvider {

    /**
     * Source bytes read by decodeLookupName, starting at index start * 4 + 4; set by initKeyBytes.
     */
    private var keyBytes: ByteArray? = null

    private var keyOffset: Int = 0

    /**
     * Passed through a reflected int-to-int helper in decodeString, and the helper's result is
     * then subtracted from or shifted into each looked-up table character.
     */
    private var charKey: Int = 0

    /**
     * Together with useByteInput, picks the input path in decodeString: useByteInput wins,
     * otherwise this flag picks the char path, and with both false the int codes path runs.
     */
    private var useCharInput: Boolean = false

    private var useByteInput: Boolean = false

    /**
     * Lookup table indexed by each input value plus or minus the offset; decodeString maps every
     * entry through a reflected helper before using it.
     */
    private var charTable: CharArray? = null

    /**
     * Step counters kept modulo 128; each step adds a constant, and in several places the parity
     * of that sum picks a branch.
     */
    private var opIndexA: Int = 0

    private var opIndexB: Int = 1

    private var stateA: Int = 0

    private var stateB: Int = 1

    /**
     * initKeyBytes runs before the counters are reset and initCharTable runs after, so both sets
     * of fields are filled before the first decode.
     */
    init {
        initKeyBytes()
        opIndexA = 0
        opIndexB = 1
        stateA = 0
        stateB = 1
        initCharTable()
        // With stateA reset to 0, next is 51, so stateB becomes 51, and since 51 is odd no
        // exception is thrown.
        val next = stateA + 51
        stateB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string into result[0]; the per-character step is advanced by a reflected helper.
    private fun decodeString(offset: Int, chars: String?, codes: IntArray?, bytes: String?, result: Array<Any?>) {
        // ISO-8859-1 maps each char to one byte, so byte values stay in 0..255; an input is
        // converted only when it was supplied.
        var byteInput: ByteArray? = null
        if (bytes != null) {
            val next = opIndexB + 45
            opIndexA = next % 128
            byteInput = bytes.toByteArray(Charsets.ISO_8859_1)
        }
        var charInput: CharArray? = null
        if (chars != null) {
            val next = opIndexA + 109
            opIndexB = next % 128
            charInput = chars.toCharArray()
        }
        // Holds the loop's index and length; the reflected helper invoked with (state, state)
        // advances it between characters.
        val state = CipherState()
        // The mapped copy replaces only the local table, so charTable is re-mapped on every call
        // and never changes.
        var table = charTable
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (index in 0 until length) {
                val next = opIndexA + 3
                opIndexB = next % 128
                val c = table[index]
                val charValue = try {
                    val values = ReflectionCache.values
                    // Resolved at most once: the class comes from ReflectionCache.loadClass, the
                    // method name from decodeLookupName, and the Method is stored under this key
                    // for later calls.
                    var method = values.get(-1704588320)
                    if (method == null) {
                        val classId = 1347 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val nameLength = 36 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            nameLength,
                            (32643 - java.lang.Long.signum(elapsedCpuTime)).toChar()
                        ) as Class<*>
                        val lookup = arrayOfNulls<Any>(1)
                        decodeLookupName(0, 1, 0, lookup)
                        method = cls.getMethod(lookup[0] as String, Int::class.javaPrimitiveType)
                        values.put(-1704588320, method)
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception, so its cause is rethrown when
                    // present and the caller sees the helper's own error.
                    throw e.cause ?: e
                }
                decoded[index] = charValue
            }
            table = decoded
        }
        // The key is transformed once per call, and the same keyValue is applied to every output
        // character.
        val key = charKey
        val keyValue = try {
            val values = ReflectionCache.values
            var method = values.get(-1023055513)
            if (method == null) {
                val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2295
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val cls = ReflectionCache.loadClass(
                    classId,
                    java.lang.Long.signum(packedPositionForChild) + 43,
                    (TextUtils.getOffsetBefore("", 0) + 40273).toChar()
                ) as Class<*>
                val lookup = arrayOfNulls<Any>(1)
                decodeLookupName(0, 0, 0, lookup)
                method = cls.getMethod(lookup[0] as String, Int::class.javaPrimitiveType)
                values.put(-1023055513, method)
            }
            (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Both flags are set by initCharTable, so this byte path is the one taken after init.
        if (useByteInput) {
            state.length = byteInput!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    val text = String(decoded)
                    val next = opIndexA + 15
                    opIndexB = next % 128
                    if (next % 2 != 0) {
                        result[0] = text
                        return
                    }
                    throw NullPointerException()
                }
                val next = opIndexB + 91
                opIndexA = next % 128
                if (next % 2 != 0) {
                    decoded[index] = (table!![byteInput[length shr 1 ushr index] + offset].code ushr keyValue).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(1172771494)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 3176,
                                Process.getGidForName("") + 53,
                                View.resolveSize(0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(1172771494, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Counting from the end makes the output reversed: with length 3, index 0
                    // reads byteInput[2] and index 2 reads byteInput[0].
                    length--
                    decoded[index] = (table!![byteInput[length - index] + offset].code - keyValue).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(1172771494)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                3176 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                TextUtils.lastIndexOf("", '0') + 53,
                                View.getDefaultSize(0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(1172771494, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        } else {
            // Neither flag set: decode the int codes array, subtracting the offset before the
            // table lookup.
            if (!useCharInput) {
                var index = 0
                state.length = codes!!.size
                val decoded = CharArray(state.length)
                while (true) {
                    // Here the index goes through state but is advanced locally by index++, with
                    // no reflected helper call.
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    length--
                    decoded[index] = (table!![codes[length - index] - offset].code - keyValue).toChar()
                    index++
                }
                val text = String(decoded)
                val next = opIndexA + 113
                opIndexB = next % 128
                result[0] = text
                return
            }
            // Char path: each char's code minus the offset selects the table entry.
            state.length = charInput!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    result[0] = String(decoded)
                    return
                }
                val next = opIndexB + 67
                opIndexA = next % 128
                if (next % 2 == 0) {
                    // Reversed like the other paths: with 5 chars, index 0 reads charInput[4].
                    length--
                    decoded[index] = (table!![charInput[length - index].code - offset].code - keyValue).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(1172771494)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val sign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                            method = (ReflectionCache.loadClass(
                                3176 - sign,
                                (ViewConfiguration.getTouchSlop() shr 8) + 52,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(1172771494, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    decoded[index] = (table!![charInput[length * 0 ushr index].code ushr offset].code shr keyValue).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(1172771494)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                3176 - View.combineMeasuredStates(0, 0),
                                52 - KeyEvent.normalizeMetaState(0),
                                View.MeasureSpec.getMode(0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(1172771494, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
    }

    /**
     * Setting both flags true makes decodeString take the byte-input branch, which checks
     * useByteInput first.
     */
    internal fun initCharTable() {
        charTable = charArrayOf()
        charKey = 91495608
        useCharInput = true
        useByteInput = true
    }

    /**
     * Resolves the store on each call, so a store registered later is picked up by the next
     * invocation.
     */
    fun createProvider(): StoreProvider {
        val store = ServiceLocator.resolve(ItemStore::class)
        if (store != null) {
            return DefaultStoreProvider(store as ItemStore)
        }
        // The error message is the store's simple name followed by a decoded suffix, interned
        // before it is concatenated.
        val simpleName = ItemStore::class.simpleName
        // Added to every input byte before it indexes the table.
        val offset = (KeyEvent.getMaxKeyCode() shr 16) + 127
        val result = arrayOfNulls<Any>(1)
        // Only the bytes argument is given; chars and codes are null, which fits the byte path
        // that the init flags select.
        decodeString(offset, null, null, "", result)
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * The counters change before and after the call but do not affect the returned provider.
     */
    override fun invoke(): StoreProvider {
        val before = stateB + 59
        stateA = before % 128
        val provider = createProvider()
        val after = stateB + 81
        stateA = after % 128
        return provider
    }

    // Builds a reflective method name from keyBytes into result[0].
    private fun decodeLookupName(count: Short, shift: Short, start: Short, result: Array<Any?>) {
        // Output length is count * 3 + 1; with count 0 the loop writes only the starting value and
        // returns before it reads any source byte.
        val length = count * 3 + 1
        var index = start * 4 + 4
        var value = 115 - shift * 4
        val source = keyBytes
        val out = ByteArray(length)
        var position = -1
        val last = length - 1
        // With keyBytes null the first byte becomes index minus value; a result longer than one
        // byte would then fail at source!!.
        if (source == null) {
            value = index + -value
            index++
            position = -1
        }
        while (true) {
            position++
            out[position] = value.toByte()
            if (position == last) {
                // This constructor takes a high byte of 0, so each output byte becomes a char in
                // 0..255.
                result[0] = java.lang.String(out, 0).toString()
                return
            }
            // Each following byte is the previous value minus the next signed source byte, so the
            // bytes form a running difference.
            value += -source!![index]
            index++
        }
    }

    /**
     * Must run before decodeLookupName, which reads keyBytes.
     */
    internal fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 201
    }
}
