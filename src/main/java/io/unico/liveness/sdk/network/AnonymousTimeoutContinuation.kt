/*
 * Wraps a NativeLibWrapper receiver as a one-argument Kotlin function reference whose call passes
 * a String to the receiver's jws method and returns its String result. The reference's name and
 * signature strings are built when an instance is constructed, by decode. decode runs packed Int
 * blocks through sixteen Feistel rounds with keys from keyTable. Parts of each round are resolved
 * by reflection through ReflectionCache and cached under fixed integer ids, and decodeMethodName
 * supplies the names for those lookups. The companion's counters are shared by every instance and
 * rewritten on each call, staying in 0..127 through the mod 128.
 */
package io.unico.liveness.sdk.network

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.liveness.sdk.core.NativeLibWrapper
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import io.unico.internal.BlowfishMath

/**
 * Passes arity 1, the bound receiver, NativeLibWrapper as owner and flags 0 to
 * FunctionReferenceImpl. nameJws and nameSignature run before the superclass constructor, so
 * keyTable must already be filled when the first instance is made.
 */
internal class AnonymousTimeoutContinuation(wrapper: Any?) :
    FunctionReferenceImpl(1, wrapper, NativeLibWrapper::class.java, nameJws(), nameSignature(), 0),
    Function1<Any?, Any?> {

    /**
     * Entry point through Function1. It casts the argument to String, so any other argument throws
     * ClassCastException, and then delegates to invoke(String). With stepIndex at its initial 1,
     * counter is 82, nextStateIndex becomes 82 and the even branch returns the result; stepIndex
     * then becomes (82 + 5) % 128 = 87.
     */
    override fun invoke(p1: Any?): Any? {
        val counter = stepIndex + 81
        nextStateIndex = counter % 128
        val branch = if (counter % 2 != 0) 60 else 57
        val s = p1 as String
        if (branch == 57) {
            val result = invoke(s)
            val next = nextStateIndex + 5
            stepIndex = next % 128
            val parity = next % 2
            return result
        }
        invoke(s)
        throw NullPointerException()
    }

    /**
     * Casts the bound receiver to NativeLibWrapper and returns its jws result for s. Example: with
     * nextStateIndex 82, counter is 151, stepIndex becomes 23 and the odd branch makes the call;
     * afterwards stepIndex is (82 + 9) % 128 = 91.
     */
    fun invoke(s: String): String {
        val counter = nextStateIndex + 69
        stepIndex = counter % 128
        val result: String
        if (counter % 2 != 0) {
            result = (receiver as NativeLibWrapper).jws(s)
        } else {
            result = (receiver as NativeLibWrapper).jws(s)
            val quotient = 63 / 0
        }
        val next = nextStateIndex + 9
        stepIndex = next % 128
        val parity = next % 2
        return result
    }

    companion object {
        /**
         * Source bytes for decodeMethodName: after the first character, each further one is the
         * previous value plus the next signed byte from here.
         */
        private var encodedData: ByteArray? = byteArrayOf()
        private var dataOffset: Int = 81
        /**
         * Step counters rewritten mod 128 by invoke and decode; only their values mod 2 steer the
         * branches.
         */
        private var stateIndex: Int = 0
        private var counterIndex: Int = 1
        private var nextStateIndex: Int = 0
        private var stepIndex: Int = 1
        /**
         * Round keys read by decode. Each entry goes through a reflected static method before use,
         * and the rounds index entries 0 to 17, so at least 18 entries are needed.
         */
        private var keyTable: IntArray? = intArrayOf()

        /**
         * Builds the name handed to FunctionReferenceImpl. length is the number of decoded chars
         * kept, computed as a platform value shifted right by 24, plus 3.
         */
        private fun nameJws(): String {
            val data = intArrayOf(-1380021464, 1794959307)
            val length = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3
            val out = arrayOfNulls<Any>(1)
            decode(data, length, out)
            return (out[0] as String).intern()
        }

        /**
         * Builds the signature string for the reference the same way, from its own data array and
         * length.
         */
        private fun nameSignature(): String {
            val data = intArrayOf()
            val length = TextUtils.lastIndexOf("", '0', 0) + 42
            val out = arrayOfNulls<Any>(1)
            decode(data, length, out)
            return (out[0] as String).intern()
        }

        // Runs the packed blocks through the 16-round cipher and stores the first `length` chars in out[0].
        private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherState()
            val block = CharArray(4)
            // Sized at two chars per input Int, since each Int carries a high and a low 16-bit
            // half.
            val chars = CharArray(data.size * 2)
            var keys = keyTable
            // Each round key is first passed through a reflectively looked-up method.
            if (keys != null) {
                val count = keys.size
                val transformed = IntArray(count)
                var i = 0
                while (i < count) {
                    val counter = counterIndex + 57
                    stateIndex = counter % 128
                    if (counter % 2 == 0) {
                        val key = keys[i]
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(key)
                            // The lookup is memoised in ReflectionCache.values under the id
                            // -681077251, so the class load and name decoding run only while that
                            // slot is empty.
                            val cache = ReflectionCache.values
                            var method = cache[-681077251]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    1253 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    36 - (ViewConfiguration.getScrollBarSize() shr 8)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(b.toShort(), b1.toInt(), b1.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-681077251] = method
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps the target's own exception in
                            // InvocationTargetException. Rethrowing its cause surfaces the
                            // original exception; any other failure is rethrown as is.
                            throw e.cause ?: e
                        }
                        transformed[i] = value
                        i++
                    } else {
                        val key = keys[i]
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(key)
                            val cache = ReflectionCache.values
                            var method = cache[-681077251]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    1252 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    TextUtils.indexOf("", "", 0, 0).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 36
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(b.toShort(), b1.toInt(), b1.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-681077251] = method
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[i] = value
                        i *= 1
                    }
                }
                keys = transformed
            }
            // keys!! throws when keyTable is null. count sets the size of roundKeys.
            val count = keys!!.size
            val roundKeys = IntArray(count)
            // keyTable is transformed a second time, through the same cached method, and this
            // copy, not the one above, is what fills roundKeys.
            var sourceKeys = keyTable
            if (sourceKeys != null) {
                val sourceCount = sourceKeys.size
                val transformed = IntArray(sourceCount)
                for (i in 0 until sourceCount) {
                    val key = sourceKeys[i]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.values
                        var method = cache[-681077251]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1252 - View.combineMeasuredStates(0, 0),
                                Color.red(0).toChar(),
                                -16777180 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toShort(), b1.toInt(), b1.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-681077251] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                sourceKeys = transformed
            }
            // Copies count entries. sourceKeys has the same length as keys, since both come from
            // keyTable.
            System.arraycopy(sourceKeys!!, 0, roundKeys, 0, count)
            state.position = 0
            // Each pass handles one 64-bit block made of the two Ints at state.position and
            // state.position + 1. The second index must be in range, so data needs an even length.
            while (state.position < data.size) {
                var position = state.position
                // Splits the two Ints into four 16-bit chars and rejoins them as halves: data[p] =
                // 0x12345678 gives block[0] = 0x1234, block[1] = 0x5678 and left = 0x12345678.
                block[0] = (data[position] shr 16).toChar()
                block[1] = data[position].toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Reversing the keys here and again after the block makes the rounds use them in
                // reverse order. The second reversal returns roundKeys to its original order for
                // the next block.
                BlowfishMath.reverse(roundKeys)
                // Each round XORs left with key i and passes it through
                // BlowfishMath.roundFunction. The reflected call then combines that result with
                // the state into the new right half, and the old right half becomes left.
                for (i in 0 until 16) {
                    val counter = stateIndex + 53
                    counterIndex = counter % 128
                    val parity = counter % 2
                    state.left = state.left xor roundKeys[i]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val value: Int
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val cache = ReflectionCache.values
                        var method = cache[1894457693]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 933,
                                (58112 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                                52 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // b1 is 1 here, so base differs from the key lookups while count stays
                            // 0.
                            decodeMethodName(b.toShort(), b1.toInt(), (b1 - 1).toByte().toInt(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            cache[1894457693] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // Undoes the last round's swap, then whitens the halves: right is XORed with key
                // 16 and left with key 17.
                val left = state.left
                val swapped = state.right
                state.left = swapped
                state.right = left
                val right = left xor roundKeys[16]
                state.right = right
                val newLeft = swapped xor roundKeys[17]
                state.left = newLeft
                // Unsigned shifts split each half back into its high and low chars for output.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (right ushr 16).toChar()
                block[3] = right.toChar()
                BlowfishMath.reverse(roundKeys)
                // The block at Int position p lands in chars 2p to 2p + 3, matching two chars per
                // Int.
                val offset = state.position
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                // Nothing else in the loop writes state.position, since the local position is
                // never stored back, so the loop ends only if this reflected call moves it
                // forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.values
                    var method = cache[-1141147772]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            200 - ExpandableListView.getPackedPositionGroup(0L),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            44 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1141147772] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept. length must not exceed chars.size, or the
            // String constructor throws.
            out[0] = String(chars, 0, length)
        }

        // Builds a method name byte by byte from encodedData and stores it in out[0].
        private fun decodeMethodName(index: Short, base: Int, count: Int, out: Array<Any?>) {
            val data = encodedData
            var value = base + 116
            // size is 1 - 4 * count: count 0 gives one byte, count -1 gives five, and any positive
            // count gives a negative size, which throws.
            val size = 1 - count * 4
            // Reads from encodedData start at index * 4 + 4.
            var position = index * 4 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var i: Int
            // Without encodedData, the read position and the starting value are shifted instead;
            // with count 0, last is 0, so value is unchanged.
            if (data == null) {
                position++
                value += last
                i = 0
            } else {
                i = 0
            }
            // Writes the current value and stops after the last slot; otherwise it adds the next
            // signed byte as the step. With count 0, as every caller here passes, it returns on
            // the first pass without reading encodedData, giving a one-char name with code base +
            // 116.
            while (true) {
                bytes[i] = value.toByte()
                val next = i + 1
                if (i == last) {
                    // Masking with 0xFF maps each byte to a char in 0..255 instead of a negative
                    // value.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                val step = data!![position]
                position++
                value += step
                i = next
            }
        }
    }
}
