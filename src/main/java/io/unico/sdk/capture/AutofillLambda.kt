/*
 * Supplies a CaptureDependency when invoked as a zero-argument function by asking ServiceLocator
 * for a registered CaptureDependencyImpl. If none is found, it throws NotImplementedError whose
 * message is the class's simple name plus a string built by decrypt. decrypt fills a substitution
 * table and a grid width through a reflected method cached in ReflectionCache.values, then undoes
 * a pairwise substitution over that grid. It passes one CaptureDependency-independent CipherState
 * to further reflected helpers and reads its row and column fields afterwards. decodeName supplies
 * the names used for those reflective lookups.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection
import kotlin.math.sign

/**
 * Extends Lambda with arity 0 and implements the function type, so the object can be handed to
 * anything expecting a provider of CaptureDependency.
 */
internal object AutofillLambda : Lambda<CaptureDependency>(0), () -> CaptureDependency {
    // Lookup table and grid width used by the string decoder
    private val alphabet: CharArray = charArrayOf()
    /**
     * decrypt never uses this value directly as a width; it maps it through the same reflected
     * Int-to-Char method as the alphabet and uses the resulting code.
     */
    private val gridWidthKey: Char = '\u8abf'

    // Source bytes for reflective method names
    private val nameBytes: ByteArray? = byteArrayOf()

    /**
     * Nothing is cached here, so every invoke repeats the ServiceLocator lookup.
     */
    override fun invoke(): CaptureDependency = autofillClass

    val autofillClass: CaptureDependency
        get() {
            // A null result is the only path that reaches the throw below.
            val instance = ServiceLocator.resolve(
                Reflection.getOrCreateKotlinClass(
                    CaptureDependencyImpl::class.java
                )
            )
            if (instance != null) {
                // The cast throws ClassCastException if a different CaptureDependency type was
                // registered under this class.
                return instance as CaptureDependencyImpl
            }
            val simpleName = Reflection.getOrCreateKotlinClass(CaptureDependencyImpl::class.java).simpleName
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val out = arrayOfNulls<Any>(1)
            // Color.blue(0) is 0, so the length is 28. The shift is 81 plus the sign of
            // elapsedRealtime, which is 82 whenever the clock is positive.
            decrypt(28 - Color.blue(0), "", (elapsedRealtime.sign + 81).toByte(), out)
            // The exception message is the simple name followed by the interned decoded text.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

    // Decodes a pair-substitution encoded string into out[0]
    private fun decrypt(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
        // A null encoded string leaves source null, so any later read through source!! throws
        // NullPointerException.
        val source = encoded?.toCharArray()
        val state = CipherState()

        // The table has one decoded char per alphabet entry. Later grid positions row * width +
        // column index into it.
        val table = CharArray(alphabet.size)
        for (i in alphabet.indices) {
            table[i] = try {
                val values = ReflectionCache.values
                // The cache key is shared with the width lookup below, so whichever lookup runs
                // first stores the Method for the other.
                var method = values[461659303]
                if (method == null) {
                    // The arguments are 2011, 1 + 42 = 43 on a running clock, and a key-repeat
                    // delay shifted right by 16, which is 0 for small delays.
                    val cls = ReflectionCache.loadClass(
                        2011 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        SystemClock.elapsedRealtimeNanos().sign + 42,
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    values[461659303] = method
                }
                (method as Method).invoke(null, alphabet[i].code) as Char
            } catch (e: Throwable) {
                // This unwraps the InvocationTargetException from Method.invoke so the callee's
                // own exception propagates. If there is no cause, e itself is rethrown.
                throw e.cause ?: e
            }
        }

        val width: Char = try {
            val values = ReflectionCache.values
            var method = values[461659303]
            if (method == null) {
                // indexOf("", '0') is -1, so these evaluate to 2011, 43 and 0, the same class
                // arguments as the table lookup.
                val cls = ReflectionCache.loadClass(
                    2010 - TextUtils.indexOf("", '0'),
                    TextUtils.getTrimmedLength("") + 43,
                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                values[461659303] = method
            }
            (method as Method).invoke(null, gridWidthKey.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val result = CharArray(length)
        val pairedLength: Int
        // For an odd length such as 5, pairedLength is 4. result[4] = source[4] - shift, and the
        // pair loop covers only indices 0 to 3.
        if (length % 2 != 0) {
            pairedLength = length - 1
            result[pairedLength] = source!![pairedLength] - shift.toInt()
        } else {
            pairedLength = length
        }

        if (pairedLength > 1) {
            state.index = 0
            // Each pass decodes source[index] and source[index + 1]. The index advances by 2 at
            // the bottom of the loop.
            while (state.index < pairedLength) {
                val index = state.index
                val first = source!![index]
                state.first = first
                val second = source[index + 1]
                state.second = second
                // A pair of identical chars skips the grid and only has the shift removed from
                // each char.
                if (first == second) {
                    result[index] = first - shift.toInt()
                    result[index + 1] = second - shift.toInt()
                } else {
                    val values = ReflectionCache.values
                    val column: Int = try {
                        var method = values[-597457912]
                        if (method == null) {
                            // resolveSize(0, 0) is 0, getPackedPositionChild(0L) is -1 so the
                            // second argument is 31, and Color.rgb(0, 0, 0) equals -16777216 so
                            // the char is 0.
                            val cls = ReflectionCache.loadClass(
                                View.resolveSize(0, 0),
                                30 - ExpandableListView.getPackedPositionChild(0L),
                                (-16777216 - Color.rgb(0, 0, 0)).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(
                                "",
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            values[-597457912] = method
                        }
                        (method as Method).invoke(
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

                    val column2 = state.column2
                    // When the reflected result equals state.column2, both chars share a column.
                    // The first position then comes from another reflected method.
                    if (column == column2) {
                        val firstPosition: Int = try {
                            var method = values[-1904893869]
                            if (method == null) {
                                // For process ids below 2^22, these evaluate to 175, 36 and 0.
                                val cls = ReflectionCache.loadClass(
                                    175 - View.resolveSizeAndState(0, 0, 0),
                                    36 - (Process.myPid() shr 22),
                                    Color.green(0).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                values[-1904893869] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width.code, width.code,
                                state, state, width.code, width.code,
                                state, width.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // For example, with width 5, row2 = 2 and column2 = 3, the position is 13.
                        val secondPosition = state.row2 * width.code + state.column2
                        val current = state.index
                        result[current] = table[firstPosition]
                        result[current + 1] = table[secondPosition]
                    } else {
                        val row1 = state.row1
                        val row2 = state.row2
                        if (row1 == row2) {
                            // Same row: shift both columns one step back
                            state.column1 = (state.column1 + width.code - 1) % width.code
                            // The added width - 1 keeps the value non-negative. With width 5,
                            // column 0 becomes (0 + 4) % 5 = 4, wrapping to the last column.
                            state.column2 = (column2 + width.code - 1) % width.code
                            val current = state.index
                            result[current] = table[row1 * width.code + state.column1]
                            result[current + 1] = table[row2 * width.code + state.column2]
                        } else {
                            // Different rows and columns: swap the columns
                            val secondPosition = row2 * width.code + state.column1
                            val current = state.index
                            result[current] = table[row1 * width.code + column2]
                            result[current + 1] = table[secondPosition]
                        }
                    }
                }
                // The loop stops only when index reaches pairedLength, which is always even, so
                // index + 1 stays in range.
                state.index += 2
            }
        }

        for (i in 0 until length) {
            // The XOR is applied after all substitution, including the odd tail char and identical
            // pairs, so every output char is masked the same way.
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    // Builds a reflective method name into out[0]
    private fun decodeName(count: Int, offset: Short, seed: Byte, out: Array<Any?>) {
        // With the arguments 0, 0, 0 used in decrypt, size is 1. The loop then writes only the
        // initial value and returns before nameBytes is read.
        var position = 3 - offset * 4
        var value = seed * 4 + 100
        val size = count * 3 + 1
        val source = nameBytes
        val decoded = ByteArray(size)
        var written = 0
        // With no source bytes, the start value is mirrored to size - value.
        if (source == null) {
            value = size + -value
        }
        while (true) {
            position++
            val next = written + 1
            // toByte keeps only the low 8 bits of the running value.
            decoded[written] = value.toByte()
            if (next == size) {
                // Each byte becomes a char with a zero high byte
                out[0] = String(CharArray(size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte is the previous value minus the next source byte. Because position
            // is incremented first, the first read is at 4 - offset * 4.
            value += -source!![position]
            written = next
        }
    }
}
