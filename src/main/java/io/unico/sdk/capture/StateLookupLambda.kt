/*
 * Returns the CaptureDependency registered in ServiceLocator, both as a function object and
 * through resolveComponent. If none is registered, it builds a message with decode and throws
 * NotImplementedError, with the message prefixed by the class's simple name. decode turns pairs of
 * characters into cells of a row-major grid alphabet. It reaches its helper methods by reflection
 * through ReflectionCache, which stores each Method under an integer key so each lookup happens
 * once. decodeName builds the names for those lookups from nameBytes. The init block sets every
 * field that decode and decodeName read before either can run.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object StateLookupLambda : () -> CaptureDependency {

    /**
     * Byte increments that decodeName adds to its running value.
     */
    private var nameBytes: ByteArray? = null

    /**
     * Letters of the grid in row-major order; decode maps each one through a reflected helper
     * before using it.
     */
    private var encodedAlphabet: CharArray? = null

    /**
     * Raw grid width; the same helper maps it to the row length that decode uses.
     */
    private var encodedWidth: Char = '\u0000'

    /**
     * Runs once, when the object is first accessed, so the fields are set before resolveComponent
     * can reach decode.
     */
    init {
        initBytes()
        loadChars()
    }

    // Returns the registered CaptureDependency, or fails when none is registered.
    fun resolveComponent(): CaptureDependency {
        val instance = ServiceLocator.get(CaptureDependency::class)
        if (instance != null) {
            // The cast throws ClassCastException if the registered object is not a
            // CaptureDependency.
            return instance as CaptureDependency
        }
        val simpleName = CaptureDependency::class.simpleName
        // A one-slot array that serves as decode's output parameter.
        val message = arrayOfNulls<Any>(1)
        decode(
            TextUtils.lastIndexOf("", '0', 0) + 29,
            "",
            (70 - TextUtils.getOffsetAfter("", 0)).toByte(),
            message
        )
        // intern returns the pooled copy of the decoded text, which follows the class name in the
        // thrown message.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    private fun initBytes() {
        nameBytes = byteArrayOf()
    }

    private fun loadChars() {
        encodedAlphabet = charArrayOf()
        encodedWidth = '\u8abc'
    }

    /**
     * Lets the object serve as a () -> CaptureDependency provider; it throws instead of returning
     * null.
     */
    override fun invoke(): CaptureDependency {
        val rootValue: CaptureDependency = resolveComponent()
        return rootValue
    }

    // Decodes an obfuscated literal into out[0]: character pairs are looked up in a
    // substitution table resolved at runtime, then every character is unmasked.
    // The Android calls in the loadClass arguments only obscure fixed values.
    private fun decode(length: Int, source: String, shift: Byte, out: Array<Any?>) {
        val chars = source.toCharArray()
        // The state carries the position, the current pair, and their rows and columns between
        // this loop and the reflected helpers, which read and write it by reference.
        val state = CipherState()
        var alphabet = encodedAlphabet
        if (alphabet != null) {
            // Each letter's Int code goes to the cached single-int helper, and the Char it returns
            // replaces the letter.
            val mapped = CharArray(alphabet.size)
            for (index in alphabet.indices) {
                mapped[index] = try {
                    val args = arrayOf<Any?>(alphabet[index].code)
                    val cache = ReflectionCache.values
                    // Key 461659303 is shared with the width lookup below, so whichever runs first
                    // loads and stores the method for both.
                    var method = cache[461659303]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 2011,
                            SystemClock.currentThreadTimeMillis().compareTo(-1L).sign + 42,
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[461659303] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so callers see the
                    // helper's own exception; a throwable with no cause is rethrown unchanged.
                    throw e.cause ?: e
                }
            }
            alphabet = mapped
        }
        // The row length comes from the same single-int helper, applied to encodedWidth's code.
        val width = try {
            val args = arrayOf<Any?>(encodedWidth.code)
            val cache = ReflectionCache.values
            var method = cache[461659303]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    2011 - (ViewConfiguration.getEdgeSlop() shr 16),
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L).sign + 44,
                    (1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L).sign).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[461659303] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val end: Int
        // Pairs need an even count, so an odd last character is only shifted back. For example,
        // length 7 gives end 6, and result[6] = chars[6] - shift.
        if (length % 2 == 0) {
            end = length
        } else {
            end = length - 1
            result[end] = (chars[end].code - shift).toChar()
        }
        // Each pass handles chars[position] and chars[position + 1].
        if (end > 1) {
            state.position = 0
            while (state.position < end) {
                val position = state.position
                val first = chars[position]
                state.first = first
                val second = chars[position + 1]
                state.second = second
                // A pair of identical characters is not looked up in the grid; each character is
                // just shifted back by shift.
                if (first == second) {
                    result[position] = (first.code - shift).toChar()
                    result[position + 1] = (second.code - shift).toChar()
                } else {
                    val cache = ReflectionCache.values
                    val code = try {
                        // This helper fills the rows and columns in the shared state; comparing
                        // its Int result with state.col2 picks one of three cases.
                        val args = arrayOf<Any?>(
                            state, state, width.code, state, state, width.code, state,
                            state, width.code, state, state, width.code, state
                        )
                        // Key -597457912 caches the 13-parameter helper, and -1904893869 below
                        // caches the 11-parameter one.
                        var method = cache[-597457912]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0),
                                31 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                KeyEvent.keyCodeFromString("").toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(
                                "",
                                Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            cache[-597457912] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val col2 = state.col2
                    // In the first case, a second helper returns the grid index of the first
                    // output character; the second comes from row2 and col2 as the helpers left
                    // them.
                    if (code == col2) {
                        val index = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, width.code, state, state,
                                width.code, width.code, state, width.code, state
                            )
                            var method = cache[-1904893869]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    TextUtils.getOffsetAfter("", 0) + 175,
                                    36 - (Process.myPid() shr 22),
                                    (1 - Process.getElapsedCpuTime().compareTo(0L).sign).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                cache[-1904893869] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Cells are row-major, so index = row * width + col; for example, row 2,
                        // column 3 in a width-5 grid gives 13.
                        val secondIndex = state.row2 * width.code + state.col2
                        val target = state.position
                        result[target] = alphabet!![index]
                        result[target + 1] = alphabet!![secondIndex]
                    } else {
                        val row1 = state.row1
                        val row2 = state.row2
                        // In the same row, both columns move one to the left and wrap around; with
                        // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4. col2 is the value read
                        // before state.col2 is overwritten.
                        if (row1 == row2) {
                            state.col1 = (state.col1 + width.code - 1) % width.code
                            val firstCol = state.col1
                            state.col2 = (col2 + width.code - 1) % width.code
                            val secondCol = state.col2
                            val target = state.position
                            result[target] = alphabet!![row1 * width.code + firstCol]
                            result[target + 1] = alphabet!![row2 * width.code + secondCol]
                        } else {
                            val secondIndex = row2 * width.code + state.col1
                            val target = state.position
                            result[target] = alphabet!![row1 * width.code + col2]
                            result[target + 1] = alphabet!![secondIndex]
                        }
                    }
                }
                // Moves to the next pair; the loop stops once position reaches end.
                state.position = state.position + 2
            }
        }
        // Every character, including those only shifted, is XORed with 0x359a; XORing again with
        // the same value restores it.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        // The text goes back through out[0], since decode returns Unit.
        out[0] = String(result)
    }

    // Builds a method name from the running sums of nameBytes into out[0].
    private fun decodeName(count: Int, base: Int, offset: Short, out: Array<Any?>) {
        // With base 0, the running value starts at 100; with offset 0, the read index starts at 3.
        var value = 100 - base * 4
        // Each call passes count 0, so length is 1 and the loop stores only the starting value,
        // returning before it reads nameBytes.
        val length = count * 2 + 1
        var index = 3 - offset * 3
        val bytes = nameBytes
        val result = ByteArray(length)
        var written = 0
        // Without nameBytes, the starting value becomes length + index instead.
        if (bytes == null) {
            value = length + index
        }
        while (true) {
            // index rises before any read, so the first byte added is at index 4 when index starts
            // at 3.
            index++
            val next = written + 1
            result[written] = value.toByte()
            if (next == length) {
                // This String constructor makes each char from high byte 0 and the low eight bits
                // of each stored byte.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            written = next
            // Each later byte is a delta added to the previous value, so the output bytes are
            // running sums.
            value += bytes!![index]
        }
    }
}
