/*
 * Supplies a ServiceResult when the object is invoked as a zero-argument function. invoke
 * delegates to createResult, which asks ServiceLocator for a LockedService and wraps it in a
 * ServiceWrapper; if none is registered it builds a message from the class's simple name plus text
 * from decrypt and throws NotImplementedError. decrypt recovers text by looking character pairs up
 * in a table, and it reaches its helper methods by reflection, with the Method objects cached in
 * ReflectionCache.values under fixed integer keys so only the first call resolves them. methodName
 * builds the reflective method names from a byte table. The counter fields change on every call
 * and decide which branch runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda and Function0 lets this object be passed wherever a () -> Any? is expected, and
 * invoke is its only entry point.
 */
internal object ServiceResultProvider : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Byte table read by methodName; after the first character, each character is the previous
     * value minus the next byte.
     */
    private var methodNameBytes: ByteArray? = null
    private var methodNameSeed: Int = 0
    /**
     * Row width of the character table, stored in a form that decrypt converts back through the
     * same reflected method it uses for the table entries.
     */
    private var encodedWidth: Char = '\u0000'
    /**
     * Character table for the pair lookups in decrypt; each entry is converted through a reflected
     * method before use.
     */
    private var encodedTable: CharArray? = null

    // Counters that only steer guard branches
    private var decryptCounter: Int = 0
    private var decryptFlow: Int = 0
    private var invokeCounter: Int = 0
    private var invokeFlow: Int = 0

    /**
     * initBytes and initTables run inside the object's initializer, so the tables are set before
     * invoke can reach decrypt or methodName. With invokeFlow at 1, step is 126, so invokeCounter
     * becomes 126 and the odd branch is skipped.
     */
    init {
        initBytes()
        decryptCounter = 0
        decryptFlow = 1
        invokeCounter = 0
        invokeFlow = 1
        initTables()
        val step = invokeFlow + 125
        invokeCounter = step % 128
        if (step % 2 != 0) {
            val unused = 20 / 0
        }
    }

    private fun initTables() {
        encodedTable = CharArray(0)
        encodedWidth = '\u8abc'
    }

    private fun initBytes() {
        methodNameBytes = ByteArray(0)
        methodNameSeed = 215
    }

    // Decodes a string pair by pair against a character table, with the
    // table and helper methods resolved reflectively.
    private fun decrypt(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
        // A null encoded leaves source null; only the odd-length tail and the pair loop read it.
        val source = encoded?.toCharArray()
        val state = CipherState()
        val masked = encodedTable
        var table: CharArray? = masked
        // When the table is null, no entries are converted and table stays null.
        if (masked != null) {
            val step = decryptFlow + 85
            decryptCounter = step % 128
            val size = masked.size
            val unmasked = CharArray(size)
            var index = if (step % 2 != 0) 1 else 0
            while (index < size) {
                val maskedChar = masked[index]
                val value: Char
                try {
                    val args = arrayOf<Any?>(maskedChar.code)
                    val values = ReflectionCache.values
                    // Shared cache slot: the first lookup loads the owner class, resolves a static
                    // method taking an int, and stores it here, and every later call reuses it.
                    var method = values[461659303]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            2011 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 42,
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With base 0, offset -1 and size 0, methodName gets length 1, so the name
                        // is a single character and its loop ends before reading any table byte.
                        methodName(zero.toShort(), minusOne.toShort(), (minusOne + 1).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[461659303] = method
                    }
                    value = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException that reflection adds, so callers see
                    // the invoked method's own exception; e is rethrown as is when it has no
                    // cause.
                    throw e.cause ?: e
                }
                unmasked[index] = value
                index++
            }
            table = unmasked
        }

        val width: Char
        try {
            val args = arrayOf<Any?>(encodedWidth.code)
            val values = ReflectionCache.values
            // Same key as the table loop, so once any table entry has been converted, the width
            // conversion skips class loading.
            var method = values[461659303]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    2011 - Color.blue(0),
                    42 - ExpandableListView.getPackedPositionChild(0L),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                ) as Class<*>
                val zero: Byte = 0
                val minusOne = (zero - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                methodName(zero.toShort(), minusOne.toShort(), (minusOne + 1).toByte().toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                values[461659303] = method
            }
            width = (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val result = CharArray(length)
        val pairLength: Int
        // An odd length leaves the last character without a partner; for length 5, pairLength is 4
        // and result[4] is source[4] minus shift.
        if (length % 2 != 0) {
            pairLength = length - 1
            result[pairLength] = (source!![pairLength].code - shift).toChar()
            val step = decryptCounter + 23
            decryptFlow = step % 128
        } else {
            pairLength = length
        }

        // Pairs are handled two characters at a time from state.index, which advances by 2 at the
        // bottom of the loop.
        if (pairLength > 1) {
            state.index = 0
            while (true) {
                var index = state.index
                if (index >= pairLength) {
                    break
                }
                val first = source!![index]
                state.first = first
                val second = source[index + 1]
                state.second = second
                // A pair of identical characters bypasses the table, and each is decoded by
                // subtracting shift.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    index++
                    result[index] = (second.code - shift).toChar()
                } else {
                    val values: MutableMap<Any?, Any?>
                    val column: Int
                    try {
                        // The argument order must match the parameter types resolved below, with
                        // state at every Any slot and the width code at each int slot.
                        val args = arrayOfNulls<Any>(13)
                        args[12] = state
                        args[11] = width.code
                        args[10] = state
                        args[9] = state
                        args[8] = width.code
                        args[7] = state
                        args[6] = state
                        args[5] = width.code
                        args[4] = state
                        args[3] = state
                        args[2] = width.code
                        args[1] = state
                        args[0] = state
                        values = ReflectionCache.values
                        var method = values[-597457912]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                ViewConfiguration.getWindowTouchSlop() shr 8,
                                31 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                TextUtils.getTrimmedLength("").toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOfNulls<Class<*>>(13)
                            types[0] = Any::class.java
                            types[1] = Any::class.java
                            types[2] = intType
                            types[3] = Any::class.java
                            types[4] = Any::class.java
                            types[5] = intType
                            types[6] = Any::class.java
                            types[7] = Any::class.java
                            types[8] = intType
                            types[9] = Any::class.java
                            types[10] = Any::class.java
                            types[11] = intType
                            types[12] = Any::class.java
                            method = owner.getMethod("", *types)
                            values[-597457912] = method
                        }
                        // Once this returns, the branches below read row1, row2, col1 and col2
                        // from state.
                        column = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val col2 = state.col2
                    // When the returned column equals col2, a second reflected method gives the
                    // first character's table index, and the second uses row-major indexing: width
                    // 16, row2 2 and col2 3 give index 35.
                    if (column == col2) {
                        val step = decryptFlow + 19
                        decryptCounter = step % 128
                        val firstIndex: Int
                        try {
                            val args = arrayOfNulls<Any>(11)
                            args[10] = state
                            args[9] = width.code
                            args[8] = state
                            args[7] = width.code
                            args[6] = width.code
                            args[5] = state
                            args[4] = state
                            args[3] = width.code
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var method = values[-1904893869]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    175 - View.MeasureSpec.getMode(0),
                                    View.MeasureSpec.getMode(0) + 36,
                                    TextUtils.getCapsMode("", 0, 0).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOfNulls<Class<*>>(11)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                types[2] = intType
                                types[3] = intType
                                types[4] = Any::class.java
                                types[5] = Any::class.java
                                types[6] = intType
                                types[7] = intType
                                types[8] = Any::class.java
                                types[9] = intType
                                types[10] = Any::class.java
                                method = owner.getMethod("", *types)
                                values[-1904893869] = method
                            }
                            firstIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.row2 * width.code + state.col2
                        val at = state.index
                        result[at] = table!![firstIndex]
                        result[at + 1] = table[secondIndex]
                    } else {
                        val row1 = state.row1
                        val row2 = state.row2
                        // Pairs in the same row shift both columns one step left with wrap-around:
                        // with width 16, column 0 becomes (0 + 15) % 16 = 15. The shifted columns
                        // are also written back into state.
                        if (row1 == row2) {
                            state.col1 = (state.col1 + width.code - 1) % width.code
                            val shiftedCol1 = state.col1
                            state.col2 = (col2 + width.code - 1) % width.code
                            val shiftedCol2 = state.col2
                            val at = state.index
                            result[at] = table!![row1 * width.code + shiftedCol1]
                            result[at + 1] = table[row2 * width.code + shiftedCol2]
                        } else {
                            val secondIndex = row2 * width.code + state.col1
                            val at = state.index
                            result[at] = table!![row1 * width.code + col2]
                            result[at + 1] = table[secondIndex]
                        }
                    }
                }
                state.index += 2
            }
        }

        // The XOR covers all length characters, including the odd trailing one decoded by shift
        // alone.
        for (i in 0 until length) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        // The decoded text is returned only through out[0].
        out[0] = String(result)
    }

    /**
     * Both branches call createResult. After initialization invokeCounter is 126, so step is 147
     * and takes the odd branch, which sets invokeFlow to 19; next is then 142, which is even, and
     * the result is returned.
     */
    override fun invoke(): Any? {
        val step = invokeCounter + 21
        invokeFlow = step % 128
        val result: ServiceResult
        if (step % 2 == 0) {
            result = createResult()
            val unused = 56 / 0
        } else {
            result = createResult()
        }
        val next = invokeFlow + 123
        invokeCounter = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun createResult(): ServiceResult {
        // The lookup is keyed by the LockedService class, and a hit is cast and wrapped without
        // further checks.
        val service = ServiceLocator.get(LockedService::class)
        if (service != null) {
            return ServiceWrapper(service as LockedService)
        }
        val simpleName = LockedService::class.simpleName
        // The decrypt length and shift are derived from platform ViewConfiguration values, each
        // shifted right before use.
        val length = (ViewConfiguration.getWindowTouchSlop() shr 8) + 28
        val shift = (27 - (ViewConfiguration.getEdgeSlop() shr 16)).toByte()
        val out = arrayOfNulls<Any>(1)
        decrypt(length, "", shift, out)
        // The decoded suffix is interned and appended to the simple name, which becomes the
        // exception message.
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    // Builds a method name from the byte table, one char per byte.
    private fun methodName(base: Short, offset: Short, size: Short, out: Array<Any?>) {
        // The output holds size * 2 + 1 characters, so size 2 gives 5. The first character comes
        // from base * 3 + 100, and each later one subtracts the table byte at the next position,
        // starting one past offset + 4.
        var value = base * 3 + 100
        var position = offset + 4
        val bytes = methodNameBytes
        val length = size * 2 + 1
        val decoded = ByteArray(length)
        val last = length - 1
        if (bytes == null) {
            value = position + -last
        }
        var index = 0
        while (true) {
            decoded[index] = value.toByte()
            position++
            if (index == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                // length.
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -bytes!![position]
        }
    }
}
