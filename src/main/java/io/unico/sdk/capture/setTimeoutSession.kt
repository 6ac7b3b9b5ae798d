/*
 * Wraps a build value and an arbitrary target object into a value holder whose equality and hash
 * use both, with accessors for each and a toString that surrounds them with decoded text. The
 * member methods also step two counters shared in the companion object: one counter plus a
 * constant, taken mod 128, is written to the other, so both stay in 0..127. The text comes from
 * decodeText, which turns pairs of ints into two 32-bit halves, runs them through 16 keyed rounds
 * and writes four chars per pair. Helper methods used along the way are found by reflection once
 * and kept in ReflectionCache.values under fixed int keys, and decodeString builds their names
 * from a seed and running sums over nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are val, so an instance never switches to another build or target after
 * construction.
 */
class setTimeoutSession(
    private val build: build,
    private val target: Any
) {

    /**
     * Two holders are equal when they share the very same build instance, checked with ===, and
     * their targets are equal by equals. For example, two holders built from equal but distinct
     * build objects are unequal even with the same target, and anything that is not a
     * setTimeoutSession is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = onErrorAcessoBio + 109
            onSystemChangedTypeCameraTimeoutFaceInference = step % 128
            if (step % 2 == 0) {
                return true
            }
            throw NullPointerException()
        }
        if (other is setTimeoutSession) {
            if (build === other.build) {
                if (target != other.target) {
                    val step = onSystemChangedTypeCameraTimeoutFaceInference + 3
                    onErrorAcessoBio = step % 128
                    return false
                }
                return true
            }
            val step = onSystemChangedTypeCameraTimeoutFaceInference + 13
            onErrorAcessoBio = step % 128
            return false
        }
        val step = onSystemChangedTypeCameraTimeoutFaceInference + 47
        onErrorAcessoBio = step % 128
        if (step % 2 != 0) {
            return false
        }
        throw NullPointerException()
    }

    /**
     * Combines the two hashes as 31 times build's hash plus target's hash, with Int overflow
     * wrapping; for a build hash of 2 and a target hash of 5 the result is 67. Equal holders share
     * the build instance and have equal targets, so they get the same hash as long as the target's
     * own hashCode agrees with its equals.
     */
    override fun hashCode(): Int {
        // The counter steps do not affect the returned hash: with onErrorAcessoBio at 1, 1 + 19 =
        // 20 goes into the other counter, then 20 + 77 = 97 comes back into onErrorAcessoBio.
        val step = onErrorAcessoBio + 19
        onSystemChangedTypeCameraTimeoutFaceInference = step % 128
        val hash = build.hashCode() * 31 + target.hashCode()
        val next = onSystemChangedTypeCameraTimeoutFaceInference + 77
        onErrorAcessoBio = next % 128
        return hash
    }

    /**
     * Returns the same target reference given to the constructor.
     */
    fun onSystemChangedTypeCameraTimeoutFaceInference(): Any {
        val step = onErrorAcessoBio + 9
        onSystemChangedTypeCameraTimeoutFaceInference = step % 128
        val value = target
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    fun onUserClosedCameraManually(): build {
        // The counter is read once here, so both steps below are computed from this snapshot, and
        // the first write to onErrorAcessoBio is overwritten by the second.
        val base = onSystemChangedTypeCameraTimeoutFaceInference
        val step = base + 107
        onErrorAcessoBio = step % 128
        val value = build
        val next = base + 99
        onErrorAcessoBio = next % 128
        if (next % 2 == 1) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Builds the text as a decoded prefix, build's own toString, a decoded separator, target's
     * toString and a closing parenthesis. The second argument to each decodeText call is how many
     * decoded chars to keep; Color.red(0) is 0, so the separator keeps 14.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeText(intArrayOf(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 8, prefixOut)
        // intern returns the pooled instance of the decoded text, so repeated toString calls share
        // one prefix string object.
        val prefix = (prefixOut[0] as String).intern()
        val buildText = build.toString()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeText(intArrayOf(), Color.red(0) + 14, separatorOut)
        val text = prefix + buildText + (separatorOut[0] as String).intern() + target + ")"
        val step = onErrorAcessoBio + 79
        onSystemChangedTypeCameraTimeoutFaceInference = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return text
    }

    companion object {
        /**
         * nameTable supplies the increments that decodeString adds to its running byte value, and
         * keys is the raw key list that decodeText converts into its round schedule.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private val nameOffset = 185
        /**
         * cursor and tick form a second counter pair, written only inside decodeText and kept in
         * 0..127 in the same way as the member-method counters.
         */
        private var cursor = 0
        private var tick = 1
        /**
         * These are the two counters that the member methods step; their starting values of 0 and
         * 1 set the first parities those methods see.
         */
        private var onSystemChangedTypeCameraTimeoutFaceInference = 0
        private var onErrorAcessoBio = 1
        private var keys: IntArray? = intArrayOf()

        // Decodes an encoded block sequence with the key schedule derived from keys.
        @JvmStatic
        private fun decodeText(input: IntArray, length: Int, out: Array<Any?>) {
            val state = UnicoSecuritySDK12()
            val block = CharArray(4)
            val result = CharArray(input.size * 2)
            // First pass: each key goes through a static int-to-int method fetched by reflection,
            // and the converted array's size becomes keyCount for the schedule.
            var source = keys
            if (source != null) {
                val count = source.size
                val mapped = IntArray(count)
                val step = cursor + 51
                tick = step % 128
                for (index in 0 until count) {
                    val value = source[index]
                    val converted: Int
                    try {
                        val values = ReflectionCache.values
                        // The Method is looked up once and stored under this fixed key, so later
                        // keys and later calls skip the class load and getMethod and reuse the
                        // cached one.
                        var method = values[-414434691]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                KeyEvent.keyCodeFromString("") + 2211,
                                35 - TextUtils.getTrimmedLength(""),
                                (ExpandableListView.getPackedPositionType(0L) + 6493).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeString(zero, zero.toInt() or 0x39, zero, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        // The method is static, so the receiver is null; the key is boxed on the
                        // way in and the result is unboxed as an Int.
                        converted = (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps failures from the invoked method in
                        // InvocationTargetException; rethrowing the cause lets the caller see the
                        // original exception, or the wrapper itself when it has no cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                }
                val next = cursor + 77
                tick = next % 128
                source = mapped
            }
            val keyCount = source!!.size
            val schedule = IntArray(keyCount)
            // Second pass: the same conversion under the same cache key, so it reuses the Method
            // cached by the first pass; these converted values are what arraycopy places into
            // schedule.
            var raw = keys
            if (raw != null) {
                val step = tick + 81
                cursor = step % 128
                val count = raw.size
                val copied = IntArray(count)
                for (index in 0 until count) {
                    val value = raw[index]
                    val converted: Int
                    try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2211,
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35,
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 6493).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeString(zero, zero.toInt() or 0x39, zero, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        converted = (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copied[index] = converted
                }
                raw = copied
            }
            // The rounds read schedule[0] through schedule[17], so keys needs at least 18 entries
            // or indexing fails with ArrayIndexOutOfBoundsException.
            System.arraycopy(raw, 0, schedule, 0, keyCount)
            state.onSystemClosedCameraTimeoutSession = 0
            // Each pass reads input at the current position and the one after it; the loop ends
            // only once the reflected call at the bottom moves the position to input.size or
            // beyond.
            while (state.onSystemClosedCameraTimeoutSession < input.size) {
                var index = state.onSystemClosedCameraTimeoutSession
                val step = cursor + 77
                tick = step % 128
                block[0] = (input[index] shr 16).toChar()
                block[1] = input[index].toChar()
                block[2] = (input[index + 1] shr 16).toChar()
                index++
                block[3] = input[index].toChar()
                // Splitting an int into high and low 16-bit chars and joining them again gives
                // back the same 32 bits, so the left half equals input[index] and the right half
                // equals input[index + 1]. For 0x00010002 the chars are 0x0001 and 0x0002, and the
                // half is 0x00010002 again.
                state.onUserClosedCameraManually = (block[0].code shl 16) + block[1].code
                state.AcessoBioListener = (block[2].code shl 16) + block[3].code
                // The same static routine runs on the schedule before the rounds and again after
                // them, once each per block.
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(schedule)
                val roundStep = cursor + 61
                tick = roundStep % 128
                // Each of the 16 rounds XORs the left half with schedule[round] and passes it
                // through onErrorAcessoBio. It then feeds that value and the state to the
                // reflected four-argument method, moves the old right half to the left and puts
                // the method's result on the right.
                for (round in 0 until 16) {
                    state.onUserClosedCameraManually = state.onUserClosedCameraManually xor schedule[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.onUserClosedCameraManually)
                    val next: Int
                    try {
                        val values = ReflectionCache.values
                        // This method has its own cache key and an (Object, int, Object, Object)
                        // signature, so it is resolved and cached separately from the key
                        // conversion.
                        var method = values[-264183923]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2336 - TextUtils.lastIndexOf("", '0', 0, 0),
                                AndroidCharacter.getMirror('0').code - 10,
                                (45425 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeString(zero, zero.toInt(), zero, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        next = (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.onUserClosedCameraManually = state.AcessoBioListener
                    state.AcessoBioListener = next
                }
                // The swap undoes the exchange made by the last round, then each half is XORed
                // with one of the last two schedule entries: halves a and b after the rounds
                // become left = b xor schedule[17] and right = a xor schedule[16].
                val left = state.onUserClosedCameraManually
                val right = state.AcessoBioListener
                state.onUserClosedCameraManually = right
                state.AcessoBioListener = left
                val newRight = left xor schedule[16]
                state.AcessoBioListener = newRight
                val newLeft = right xor schedule[17]
                state.onUserClosedCameraManually = newLeft
                // ushr shifts in zeros and toChar keeps the low 16 bits, so each half splits
                // cleanly into its high and low 16-bit chars.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(schedule)
                val position = state.onSystemClosedCameraTimeoutSession
                // Output is written at twice the position, so the position counts ints and each
                // input int yields two chars, matching result's size of input.size * 2.
                result[position * 2] = block[0]
                result[position * 2 + 1] = block[1]
                result[position * 2 + 2] = block[2]
                result[position * 2 + 3] = block[3]
                try {
                    val values = ReflectionCache.values
                    var method = values[-1207453755]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2754 - View.combineMeasuredStates(0, 0),
                            TextUtils.getTrimmedLength("") + 45,
                            View.combineMeasuredStates(0, 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeString(zero, zero.toInt() or 0x37, zero, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-1207453755] = method
                    }
                    // Advances the block position held in state
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must be at most result's size, which
            // is twice input.size.
            out[0] = String(result, 0, length)
        }

        // Builds a method name from the running sums over nameTable.
        @JvmStatic
        private fun decodeString(sizeFactor: Byte, seed: Int, start: Byte, out: Array<Any?>) {
            // The result has sizeFactor * 3 + 1 bytes, for example 7 for a factor of 2; every call
            // in this file passes 0, so the names built here are one byte long.
            val count = sizeFactor * 3 + 1
            val table = nameTable
            // The first byte is 122 minus seed, and later sums start reading nameTable at index 4
            // minus three times start.
            var value = 122 - seed
            var index = 4 - start * 3
            val bytes = ByteArray(count)
            var position: Int
            if (table == null) {
                // With no table, the first byte is shifted by the starting index, and the index
                // moves on by one before the loop.
                value += index
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == count) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte adds the next table entry to the running value, and toByte
                // keeps only the low 8 bits of the sum. With a one-byte result the loop returns
                // before reaching this line, so nameTable is not read.
                value += table!![index]
                index++
                position = next
            }
        }

        /**
         * Resolves a static two-argument method once and caches it under its own key. It then
         * invokes the method with both arguments and rethrows the cause of any failure, as
         * decodeText does.
         */
        @JvmStatic
        fun callReflective(first: Any?, second: Any?) {
            try {
                val values = ReflectionCache.values
                var method = values[-1833498568]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 142,
                        34 - View.MeasureSpec.getSize(0),
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values[-1833498568] = method
                }
                (method as Method).invoke(null, first, second)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
