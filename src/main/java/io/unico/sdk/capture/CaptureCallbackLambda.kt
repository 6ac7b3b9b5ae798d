/*
 * Supplies a CaptureDependency on demand by asking ServiceLocator for a DefaultCaptureDependency,
 * through a single shared instance built in the companion initializer. Every entry point first
 * advances shared counters modulo 128 and branches on their parity, and some branches throw
 * instead of returning. When the locator yields null, an error message is built from the class's
 * simple name plus text produced by decodeString. decodeString runs a 16-round pairwise transform
 * whose steps are reflective methods cached in ReflectionCache.values, and decodeBytes builds the
 * name used for that method lookup.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

internal class CaptureCallbackLambda private constructor() : Lambda<CaptureDependency>(0), Function0<CaptureDependency> {
    /**
     * Worked example after init (sequenceD 1): first is 86 and sequenceC becomes 86, so the even
     * branch returns provide()'s result, which in turn leaves sequenceD at 80; then second is 187
     * and sequenceD becomes 59.
     */
    public override fun invoke(): CaptureDependency {
        val first = sequenceD + 85
        sequenceC = first % 128
        val listener: CaptureDependency
        if (first % 2 == 0) {
            listener = provide()
        } else {
            listener = provide()
            // On an odd sum the value from provide() is discarded and this ArithmeticException is
            // thrown.
            throw ArithmeticException("/ by zero")
        }
        val second = sequenceC + 107
        sequenceD = second % 128
        return listener
    }

    fun provide(): CaptureDependency {
        val first = sequenceC + 43
        // With sequenceC 86 this gives 129, so sequenceD becomes 1 and the odd branch performs the
        // lookup.
        sequenceD = first % 128
        if (first % 2 != 0) {
            val resolved = ServiceLocator.resolve(DefaultCaptureDependency::class)
            if (resolved != null) {
                // The cast can only succeed because DefaultCaptureDependency is a
                // CaptureDependency, which lets it be returned as the function's result.
                val dependency = resolved as DefaultCaptureDependency
                val second = sequenceD + 79
                sequenceC = second % 128
                // From sequenceD 1 the sum is 80, so sequenceC becomes 80 and the resolved
                // dependency is returned.
                if (second % 2 == 0) {
                    return dependency
                }
                throw NullPointerException()
            }
            val simpleName = DefaultCaptureDependency::class.simpleName
            // resolveSizeAndState(0, 0, 0) contributes 0 here, so the requested text length is 28.
            val length = View.resolveSizeAndState(0, 0, 0) + 28
            val out = arrayOfNulls<Any>(1)
            decodeString("", length, out)
            val message = simpleName + (out[0] as String).intern()
            // A null lookup ends in NotImplementedError whose message starts with the class's
            // simple name.
            throw NotImplementedError(message)
        }
        // On an even sum the lookup still runs, but its result is ignored and a
        // NullPointerException follows.
        ServiceLocator.resolve(DefaultCaptureDependency::class)
        throw NullPointerException()
    }

    companion object {
        /**
         * Assigned once in init, after the counters and character constants are seeded.
         */
        internal val instance: CaptureCallbackLambda

        /**
         * The four character fields are set in initChars and fold into the mixing inputs of
         * decodeString's rounds.
         */
        private var listenerChar: Char = 0.toChar()

        private var errorChar: Char = 0.toChar()

        private var timeoutChar: Char = 0.toChar()

        private var sessionChar: Char = 0.toChar()

        // Counters whose parity picks the path taken on each call.
        private var sequenceA: Int = 0

        private var sequenceB: Int = 0

        private var sequenceC: Int = 0

        private var sequenceD: Int = 0

        /**
         * Source for decodeBytes' running sums; set by initEncodedBytes.
         */
        private var encodedBytes: ByteArray? = null

        private var initValue: Int = 0

        // Decodes the packed characters pairwise through reflectively loaded rounds and stores the text in args[0].
        private fun decodeString(str: String?, length: Int, args: Array<Any?>) {
            val entry = sequenceA + 121
            sequenceB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // A null str fails here with a NullPointerException.
            val copyOf: CharArray = str!!.toCharArray()
            val state = CipherState()
            val result = CharArray(copyOf.size)
            state.position = 0
            val pair = CharArray(2)
            // state.position is changed only through the reflective call at the end of each pass,
            // which receives state, so that call decides both the step and when the loop ends.
            while (state.position < copyOf.size) {
                val index = state.position
                pair[0] = copyOf[index]
                // Reads index and index + 1, so the input must have an even number of characters.
                pair[1] = copyOf[index + 1]
                // key starts at 58224 and drops by 40503 after each of the 16 rounds, so the
                // second round uses 17721.
                var key = 58224
                var round = 0
                while (round < 16) {
                    val step = sequenceB + 31
                    sequenceA = step % 128
                    val low = pair[1]
                    val mixed = (pair[0].code + key) xor
                            ((pair[0].code shl 4) + (sessionChar.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shifted = pair[0].code ushr 5
                    val error = errorChar
                    val values = ReflectionCache.values
                    val updatedLow = try {
                        val callArgs = arrayOf<Any?>(low.code, mixed, shifted, error.code)
                        // Both halves share this cache key, so whichever half runs first loads the
                        // method and later calls reuse it.
                        var method = values[-1908366260]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                3013 - Color.alpha(0),
                                45 - Drawable.resolveOpacity(0, 0),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                            ) as Class<*>
                            val firstByte: Byte = -1
                            val secondByte = (firstByte + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(firstByte.toInt(), secondByte.toInt(), secondByte.toInt(), nameOut)
                            val name = nameOut[0] as String
                            method = cls.getMethod(name, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *callArgs) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause so that an exception raised inside the reflective
                        // method surfaces instead of its InvocationTargetException wrapper.
                        throw e.cause ?: e
                    }
                    // The low half must be stored before the high half is computed, because
                    // mixedHigh and shiftedHigh read the updated pair[1].
                    pair[1] = updatedLow
                    val high = pair[0]
                    val mixedHigh = (pair[1].code + key) xor
                            ((pair[1].code shl 4) + (timeoutChar.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedHigh = pair[1].code ushr 5
                    val listener = listenerChar
                    val updatedHigh = try {
                        val callArgs = arrayOf<Any?>(high.code, mixedHigh, shiftedHigh, listener.code)
                        var method = values[-1908366260]
                        if (method == null) {
                            val classId = View.MeasureSpec.getMode(0) + 3013
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                classId,
                                45 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val firstByte: Byte = -1
                            val secondByte = (firstByte + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(firstByte.toInt(), secondByte.toInt(), secondByte.toInt(), nameOut)
                            val name = nameOut[0] as String
                            method = cls.getMethod(name, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *callArgs) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = updatedHigh
                    key -= 40503
                    round++
                }
                val position = state.position
                // Both transformed characters go back to the positions they were read from.
                result[position] = pair[0]
                result[position + 1] = pair[1]
                try {
                    val callArgs = arrayOf<Any?>(state, state)
                    val values = ReflectionCache.values
                    // Uses a separate cache key from the per-round method, holding the
                    // two-argument method that acts on state.
                    var method = values[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            211 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            44 - TextUtils.lastIndexOf("", '0'),
                            (View.resolveSizeAndState(0, 0, 0) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, *callArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed the input's size, or this String constructor throws.
            args[0] = String(result, 0, length)
        }

        // Builds a name from running sums over encodedBytes and stores it in args[0].
        private fun decodeBytes(offset: Int, base: Int, size: Int, args: Array<Any?>) {
            val source = encodedBytes
            // With size 0, as in the calls above, length is 1, so one byte is written and the
            // method returns before source is indexed.
            val length = size * 2 + 1
            // value starts at 103 - 2 * base; when source is null it is also raised by length
            // before the first byte is written.
            var value = 103 - base * 2
            var pos = offset + 4
            val bytes = ByteArray(length)
            var i: Int
            if (source == null) {
                value += length
                i = 0
            } else {
                i = 0
            }
            while (true) {
                pos++
                val next = i + 1
                bytes[i] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 maps each byte to exactly one character, so the name has length
                    // characters.
                    args[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte adds the next source byte, sign-extended from Byte, to the
                // running value, which is truncated back to a byte when stored.
                value = source!![pos] + value
                i = next
            }
        }

        private fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            initValue = 196
        }

        /**
         * Must run before any call to decodeString, which happens only after init has completed.
         */
        private fun initChars() {
            timeoutChar = '\u47b1'
            listenerChar = '\u1917'
            sessionChar = '\u9e3d'
            errorChar = '\u49f6'
        }

        /**
         * The counters are seeded before instance is built and before any parity check reads them.
         */
        init {
            initEncodedBytes()
            sequenceA = 0
            sequenceB = 1
            sequenceC = 0
            sequenceD = 1
            initChars()
            instance = CaptureCallbackLambda()
            // With sequenceD seeded at 1, check is 126, which is even, so initialization completes
            // without throwing.
            val check = sequenceD + 125
            sequenceC = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
        }
    }
}
