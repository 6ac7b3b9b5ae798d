/*
 * Builds a CaptureComponentHolder from the CaptureComponent that ServiceLocator resolves, and
 * throws NotImplementedError, prefixed with the component's simple name, when nothing is
 * registered. The error text comes from decodeString, which pairs characters through a
 * substitution table. Its table index math is done by static methods that are looked up
 * reflectively and cached in ReflectionCache.values. decodeBytes rebuilds the method names for
 * those lookups from running byte sums over encodedBytes. All decoding reads state set by init, so
 * initEncodedBytes and initCharTable must run before either decoder.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Supplies a [CaptureComponentHolder] built from the [CaptureComponent] registered in [ServiceLocator].
 */
internal object CaptureComponentHolderFactory : Lambda<Any>(0), () -> Any {
    /**
     * Source of the running sums that decodeBytes adds, set only by initEncodedBytes.
     */
    private var encodedBytes: ByteArray? = null
    private var byteKey = 0
    /**
     * Passed through the reflective char mapping in decodeString to give the table width.
     */
    private var multiplier: Char = '\u0000'
    /**
     * Key table for decodeString, which works on a translated copy and never writes back here.
     */
    private var shiftB: CharArray? = null
    /**
     * These counters change modulo 128 as a side effect; only the parities of nextIndex and
     * manualCloseCounter choose branches, and sessionCounter is only written.
     */
    private var nextIndex = 0
    private var cursorIndex = 0
    private var sessionCounter = 0
    private var manualCloseCounter = 0

    /**
     * With manualCloseCounter set to 1, step is 1 + 95 = 96, which is even, so the throw is
     * skipped and sessionCounter becomes 96.
     */
    init {
        initEncodedBytes()
        nextIndex = 0
        cursorIndex = 1
        sessionCounter = 0
        manualCloseCounter = 1
        initCharTable()
        val step = manualCloseCounter + 95
        sessionCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun initCharTable() {
        shiftB = charArrayOf()
        multiplier = '\u8abc'
    }

    /**
     * Decodes an obfuscated string pair by pair through a substitution table and stores it in result[0].
     */
    private fun decodeString(length: Int, encoded: String?, shift: Byte, result: Array<Any?>) {
        val chars = encoded?.toCharArray()
        val state = CipherState()
        // If shiftB is null, the untranslated null table is kept, and the table lookups further
        // down would then dereference it.
        var table: CharArray? = shiftB
        if (table != null) {
            // Translate the key table through the reflectively resolved char mapping
            val size = table.size
            val translated = CharArray(size)
            for (i in 0 until size) {
                val c = table[i]
                val translatedChar: Char
                try {
                    // The method is resolved once per key: the owner class comes from
                    // ReflectionCache.loadClass, its name from decodeBytes, and later calls reuse
                    // the cached Method.
                    var method = ReflectionCache.values[461659303]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2011,
                            Color.green(0) + 43,
                            (1 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar()
                        ) as Class<*>
                        val nameSeed: Byte = 0
                        val nameShift = (nameSeed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameSeed, nameShift.toInt(), (nameShift + 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.values[461659303] = method
                    }
                    translatedChar = (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures, so the underlying cause is rethrown when there is
                    // one.
                    throw e.cause ?: e
                }
                translated[i] = translatedChar
            }
            // Each char of the table is mapped one at a time, and the result replaces only the
            // local table reference.
            val step = cursorIndex + 101
            nextIndex = step % 128
            table = translated
        }
        // Width of the substitution table
        val width: Char
        try {
            var method = ReflectionCache.values[461659303]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    ExpandableListView.getPackedPositionType(0L) + 2011,
                    43 - Color.alpha(0),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                ) as Class<*>
                val nameSeed: Byte = 0
                val nameShift = (nameSeed - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeBytes(nameSeed, nameShift.toInt(), (nameShift + 1).toByte(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.values[461659303] = method
            }
            // Uses the same cached mapping method as the table translation, applied to multiplier.
            width = (method as Method).invoke(null, multiplier.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val decoded = CharArray(length)
        val limit: Int
        // For an odd length, the trailing unpaired char is only reduced by shift. For example,
        // length 5 gives limit 4 and pairs at 0–1 and 2–3, and decoded[4] = chars[4] - shift.
        if (length % 2 != 0) {
            limit = length - 1
            decoded[limit] = (chars!![limit].code - shift).toChar()
        } else {
            limit = length
        }
        // Pairs are processed two characters at a time, with state.index holding the left
        // position.
        if (limit > 1) {
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= limit) {
                    break
                }
                var tick = nextIndex
                val step = tick + 65
                cursorIndex = step % 128
                val first = chars!![index]
                state.firstChar = first
                val second = chars[index + 1]
                state.secondChar = second
                // Identical characters skip the table and are adjusted arithmetically by shift.
                // The parity of nextIndex + 37 decides which arithmetic is used.
                if (first == second) {
                    tick += 37
                    cursorIndex = tick % 128
                    if (tick % 2 == 0) {
                        decoded[index] = (first.code % shift).toChar()
                        decoded[index shl 0] = (second.code * shift).toChar()
                    } else {
                        decoded[index] = (first.code - shift).toChar()
                        decoded[index + 1] = (second.code - shift).toChar()
                    }
                } else {
                    val column: Int
                    try {
                        // Returns the first character's column. It receives the state and width,
                        // and the row and column fields are read from state after this call.
                        var method = ReflectionCache.values[-597457912]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                -1 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 31,
                                TextUtils.indexOf("", "").toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            method = owner.getMethod("", *parameterTypes)
                            ReflectionCache.values[-597457912] = method
                        }
                        column = (method as Method).invoke(
                            null,
                            state, state, width.code,
                            state, state, width.code,
                            state, state, width.code,
                            state, state, width.code,
                            state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // The two characters share a column, so the first index comes from another
                    // reflective call, and the second is rebuilt from state as row × width +
                    // column.
                    if (column == secondColumn) {
                        // Both characters share a column
                        val columnStep = nextIndex + 67
                        cursorIndex = columnStep % 128
                        val shiftedIndex: Int
                        try {
                            var method = ReflectionCache.values[-1904893869]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    175 - (ViewConfiguration.getTouchSlop() shr 8),
                                    35 - ExpandableListView.getPackedPositionChild(0L),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = owner.getMethod("", *parameterTypes)
                                ReflectionCache.values[-1904893869] = method
                            }
                            shiftedIndex = (method as Method).invoke(
                                null,
                                state, state, width.code, width.code,
                                state, state, width.code, width.code,
                                state, width.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // For example, with width 5, row 2 and column 3, the index is 2 × 5 + 3 =
                        // 13.
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        val position = state.index
                        decoded[position] = table!![shiftedIndex]
                        decoded[position + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow == secondRow) {
                            // Both characters share a row
                            val rowStep = nextIndex + 95
                            cursorIndex = rowStep % 128
                            // Each column moves one step left and wraps around. With width 5,
                            // column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                            val firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.firstColumn = firstColumn
                            val shiftedSecondColumn = (secondColumn + width.code - 1) % width.code
                            state.secondColumn = shiftedSecondColumn
                            val position = state.index
                            decoded[position] = table!![firstRow * width.code + firstColumn]
                            decoded[position + 1] = table[secondRow * width.code + shiftedSecondColumn]
                        } else {
                            // Rectangle case: columns are swapped
                            val secondIndex = secondRow * width.code + state.firstColumn
                            val position = state.index
                            decoded[position] = table!![firstRow * width.code + secondColumn]
                            decoded[position + 1] = table[secondIndex]
                        }
                    }
                }
                // Advances past both characters of the pair, so the loop ends once index reaches
                // the even limit.
                state.index += 2
            }
        }
        // The XOR runs over every position, including the odd trailing char, after all pair
        // substitution is done.
        for (i in 0 until length) {
            decoded[i] = (decoded[i].code xor 0x359a).toChar()
        }
        result[0] = String(decoded)
    }

    /**
     * Acts as the zero-argument function; callers get the holder built by createHolder as Any.
     */
    override fun invoke(): Any {
        // With manualCloseCounter at 1, step is 94, which is even, and nextStep is 90, which is
        // also even, so the holder is returned.
        val step = manualCloseCounter + 93
        sessionCounter = step % 128
        if (step % 2 == 0) {
            val holder = createHolder()
            val nextStep = manualCloseCounter + 89
            sessionCounter = nextStep % 128
            if (nextStep % 2 == 0) {
                return holder
            }
            throw NullPointerException()
        }
        createHolder()
        throw NullPointerException()
    }

    /**
     * Creates a new holder on every call, wrapping whatever component ServiceLocator currently
     * resolves, with no caching here.
     */
    fun createHolder(): CaptureComponentHolder {
        val component = ServiceLocator.resolve(CaptureComponent::class)
        if (component != null) {
            return CaptureComponentHolder(component as CaptureComponent)
        }
        // Without a registered component, the message is the class's simple name followed by
        // decoded text.
        val simpleName = CaptureComponent::class.simpleName
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of the fraction adds -1, 0 or 1 to 28 to give the decoded length.
        val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 28
        val shift = (5 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()
        val message = arrayOfNulls<Any>(1)
        decodeString(length, "", shift, message)
        // intern returns the pooled instance of the decoded text before it is concatenated.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Rebuilds a short string from running byte sums and stores it in result[0].
     */
    private fun decodeBytes(lengthSeed: Byte, offsetSeed: Int, valueSeed: Byte, result: Array<Any?>) {
        // The size is 1 - 3 × lengthSeed. A lengthSeed of 0 gives size 1, so only the first byte
        // is written and source is never read.
        val size = 1 - lengthSeed * 3
        // The read position starts at offsetSeed + 4, and it is incremented before each read, so
        // the first byte read comes from offsetSeed + 5.
        var position = offsetSeed + 4
        // The first byte is 100 - 2 × valueSeed. Each later byte adds the next source byte to the
        // running value, which is truncated to a byte when stored.
        var value = 100 - valueSeed * 2
        val source = encodedBytes
        val bytes = ByteArray(size)
        val last = size - 1
        var i = 0
        // When source is null, the start value is raised by the index of the last byte.
        if (source == null) {
            value += last
        }
        while (true) {
            bytes[i] = value.toByte()
            val next = i + 1
            if (i == last) {
                // ISO-8859-1 maps each byte to the char with the same unsigned code.
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += source!![position]
            i = next
        }
    }

    /**
     * Called first in init, before initCharTable, so decodeBytes has its source whenever
     * decodeString resolves a method name.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        byteKey = 163
    }
}
