/*
 * Holds one output rule with four fields: output name, length, insert policy and a list of
 * Transformation entries. Gson fills the fields from the keys given in SerializedName. New values
 * come only from the companion's copy, which goes through create. Each accessor, equals, hashCode
 * and toString also moves two companion counters, acceptIndex and presenceIndex, modulo 128, and
 * some branches depend on whether they are odd or even. toString builds its field labels with
 * decryptString, which runs each character through methods found by reflection and cached in
 * ReflectionCache.values.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * The constructor is private, so callers outside the class get instances through copy; the
 * transformation list is read through TransformationListAdapter rather than Gson's default list
 * handling.
 */
class OutputSpec private constructor (

    @SerializedName("output")
    private val output: String,

    @SerializedName("length")
    private val length: Int,

    @SerializedName("insert_policy")
    private val insertPolicy: String,

    @SerializedName("transformation")
    @JsonAdapter(TransformationListAdapter::class)
    private val transformation: List<Transformation>

    ) {

    /**
     * Compares fields in a fixed order: output and length together, then insertPolicy, then
     * transformation. Every call writes the shared counters, even when it returns early.
     */
    override fun equals(other: Any?): Boolean {
        val step = acceptIndex + 53
        // Reducing modulo 128 keeps the counter in 0..127; for example acceptIndex 100 gives step
        // 153 and counter 25.
        var counter = step % 128
        presenceIndex = counter
        if (this === other) {
            val next = counter + 1
            acceptIndex = next % 128
            counter += 37
            acceptIndex = counter % 128
            if (counter % 2 != 0) {
                return true
            }
            throw NullPointerException()
        }
        // Null and any object of another type land here and give false.
        if (other !is OutputSpec) {
            counter += 43
            acceptIndex = counter % 128
            return false
        }
        // A mismatch in either output or length skips the remaining checks and gives false at the
        // end of the method.
        if (output == other.output && length == other.length) {
            if (insertPolicy != other.insertPolicy) {
                return false
            }
            if (transformation != other.transformation) {
                val next = presenceIndex + 5
                acceptIndex = next % 128
                return next % 2 == 0
            }
            return true
        }
        return false
    }

    /**
     * Which expression runs depends on the parity of presenceIndex + 99. With presenceIndex 0 the
     * step is 99, which is odd, so the second branch combines the four field hashes with the usual
     * multiplier 31.
     */
    override fun hashCode(): Int {
        val step = presenceIndex + 99
        acceptIndex = step % 128
        return if (step % 2 == 0) {
            ((((output.hashCode() shl 116) * length - 86 + insertPolicy.hashCode()) shr 62)
                    ushr transformation.hashCode())
        } else {
            ((output.hashCode() * 31 + length) * 31 + insertPolicy.hashCode()) * 31 + transformation.hashCode()
        }
    }

    /**
     * Returns the stored output string; the counters move by 97 and then by 75, each result
     * reduced modulo 128.
     */
    fun output(): String {
        val step = acceptIndex + 97
        var counter = step % 128
        presenceIndex = counter
        val result: String
        if (step % 2 == 0) {
            result = output
        } else {
            result = output
            val trap = 38 / 0
        }
        counter += 75
        acceptIndex = counter % 128
        return result
    }

    /**
     * Joins four labels with the field values in the order output, length, insert policy,
     * transformation. Each label comes from decryptString, with rotation, offset and count built
     * from Android framework calls made on zero or empty inputs. intern makes repeated calls with
     * equal text share one String instance.
     */
    override fun toString(): String {
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val beforeOutput = decryptString(
            false,
            18 - MotionEvent.axisFromString(""),
            "",
            286 - packedPosition.compareTo(0L),
            TextUtils.getCapsMode("", 0, 0) + 20
        ).intern()
        // The fraction is reduced to a sign of -1, 0 or 1 before it is added into the rotation
        // argument.
        val firstFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val firstSign = if (firstFraction > 0.0f) 1 else if (firstFraction == 0.0f) 0 else -1
        val beforeLength = decryptString(
            false,
            firstSign + 9,
            "",
            272 - Color.green(0),
            9 - View.MeasureSpec.makeMeasureSpec(0, 0)
        ).intern()
        val secondFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondSign = if (secondFraction > 0.0f) 1 else if (secondFraction == 0.0f) 0 else -1
        val beforeInsertPolicy = decryptString(
            true,
            4 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            "",
            282 - secondSign,
            16 - TextUtils.getTrimmedLength("")
        ).intern()
        val beforeTransformation = decryptString(
            true,
            (ViewConfiguration.getTouchSlop() shr 8) + 12,
            "",
            282 - ImageFormat.getBitsPerPixel(0),
            Color.rgb(0, 0, 0) + 16777233
        ).intern()
        // The transformation list is appended through its own toString, and the trailing empty
        // string leaves the text unchanged.
        val text = beforeOutput + output + beforeLength + length + beforeInsertPolicy + insertPolicy +
                beforeTransformation + transformation + ""
        val step = presenceIndex + 69
        acceptIndex = step % 128
        return text
    }

    /**
     * Returns the same list reference that is held in the field, not a new list. Both counter
     * writes go to presenceIndex, so only the second one, acceptIndex + 7 modulo 128, remains.
     */
    fun transformation(): List<Transformation> {
        val current = acceptIndex
        val step = current + 125
        presenceIndex = step % 128
        val result = transformation
        val next = current + 7
        presenceIndex = next % 128
        return result
    }

    /**
     * Goes through dispatch with this as the only array element. The integer arguments have no
     * effect on the result, and the Any that comes back is cast to Int.
     */
    fun length(): Int =
        dispatch(arrayOf<Any?>(this),
            -1723364824,
            1723364824,
            System.identityHashCode(this)) as Int

    /**
     * All fields here are static, so every instance and every thread reads and writes the same
     * counter values.
     */
    companion object {
        // Counters that steer the flattened control flow.
        private var decryptStep = 0
        private var decryptParity = 1
        private var presenceIndex = 0
        private var acceptIndex = 1
        /**
         * Passed unchanged as the second argument to the per-character transform in decryptString.
         */
        private var cipherKey = -789469521

        // Seed bytes for reflective method names.
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed = 232

        /**
         * Only os is used. Its first element must be an OutputSpec, or the cast in readLength
         * throws ClassCastException.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i2: Int, i3: Int): Any {
            return readLength(os)
        }

        /**
         * Reads the length field of the OutputSpec in os[0]; acceptIndex and presenceIndex are
         * both updated from presenceIndex + 57.
         */
        private fun readLength(os: Array<Any?>): Any {
            val spec = os[0] as OutputSpec
            val step = presenceIndex + 57
            var counter = step % 128
            acceptIndex = counter
            val result = spec.length
            if (step % 2 != 0) {
                counter += 85
                presenceIndex = counter % 128
                if (counter % 2 != 0) {
                    val trap = 7 / 0
                    return result
                }
                return result
            }
            throw NullPointerException()
        }

        /**
         * Each set bit in mask takes the matching field from spec instead of the argument: 1 for
         * output, 2 for length, 4 for insertPolicy, 8 for transformation. For example, mask 6
         * keeps spec's length and insertPolicy and uses the passed output and transformation.
         */
        @JvmStatic
        fun copy(
            spec: OutputSpec,
            output: String,
            length: Int,
            insertPolicy: String,
            transformation: List<Transformation>,
            mask: Int,
            marker: Any?
        ): OutputSpec {
            var newOutput = output
            var newLength = length
            var newInsertPolicy = insertPolicy
            var newTransformation = transformation
            if ((mask and 1) != 0) {
                val counter = presenceIndex
                val step = counter + 101
                acceptIndex = step % 128
                val current = spec.output
                val next = counter + 39
                acceptIndex = next % 128
                newOutput = current
            }
            if ((mask and 2) != 0) {
                val step = presenceIndex + 97
                acceptIndex = step % 128
                newLength = spec.length
            }
            if ((mask and 4) != 0) {
                newInsertPolicy = spec.insertPolicy
            }
            if ((mask and 8) != 0) {
                val step = presenceIndex + 11
                acceptIndex = step % 128
                newTransformation = spec.transformation
            }
            // A new instance is built even when mask is 15 and all four values come from spec.
            return create(newOutput, newLength, newInsertPolicy, newTransformation)
        }

        /**
         * The only caller of the private constructor; after building the instance it sets
         * presenceIndex from acceptIndex + 95.
         */
        private fun create(
            output: String,
            length: Int,
            insertPolicy: String,
            transformation: List<Transformation>
        ): OutputSpec {
            val spec = OutputSpec(output, length, insertPolicy, transformation)
            val step = acceptIndex + 95
            presenceIndex = step % 128
            return spec
        }

        // Decodes an obfuscated string; each character runs through reflectively loaded helpers.
        private fun decryptString(reverse: Boolean, rotation: Int, encoded: String, offset: Int, count: Int): String {
            // count sets the length of the result. Each index up to count reads encoded at that
            // position, so count must not be larger than encoded's length.
            val step = decryptStep + 95
            decryptParity = step % 128
            val source: CharArray? = if (step % 2 == 0) {
                val trap = 17 / 0
                encoded.toCharArray()
            } else {
                encoded.toCharArray()
            }
            // CipherState carries the loop index and the current character. The loop never
            // increments index itself; it advances only through the reflected method that receives
            // state.
            val state = CipherState()
            var chars = CharArray(count)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= count) {
                    break
                }
                val next = decryptParity + 29
                decryptStep = next % 128
                state.current = source!![index]
                // Each character is first shifted by offset, then replaced by what the transform
                // returns for that value and cipherKey.
                chars[index] = (offset + state.current.code).toChar()
                val current = chars[index]
                val key = cipherKey
                val cache: MutableMap<Any?, Any?>
                val transformed: Char
                try {
                    cache = ReflectionCache.values
                    // The transform Method is looked up once and stored in ReflectionCache.values
                    // under a fixed key; later characters and later calls reuse the cached entry.
                    var transform = cache[1226702474]
                    if (transform == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val realtime = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(
                            1252 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (1 - uptime.compareTo(0L)).toChar(),
                            37 - realtime.compareTo(0L)
                        ) as Class<*>
                        transform = owner.getMethod(
                            buildMethodName(0, 0, 1),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1226702474] = transform
                    }
                    // The receiver passed to invoke is null, so the reflected method has to be
                    // static.
                    transformed = (transform as Method).invoke(null, current.code, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException. Throwing the cause passes on the original
                    // exception, or the caught one when it has no cause.
                    throw e.cause ?: e
                }
                chars[index] = transformed
                try {
                    var advance = cache[76565688]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 1211,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            41 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        advance = owner.getMethod(buildMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[76565688] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates the characters left by rotation. With count 5 and rotation 2, abcde becomes
            // cdeab. rotation must not exceed count.
            if (rotation > 0) {
                val next = decryptParity + 95
                decryptStep = next % 128
                state.shift = rotation
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                System.arraycopy(copy, 0, chars, count - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, count - state.shift)
            }
            // Writes the characters into a new array in reverse order and then uses that array. As
            // in the first loop, state.index moves forward only through the cached advance method.
            if (reverse) {
                val next = decryptStep + 73
                decryptParity = next % 128
                val reversed = CharArray(count)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= count) {
                        chars = reversed
                        break
                    }
                    reversed[index] = chars[count - index - 1]
                    try {
                        val cache = ReflectionCache.values
                        var advance = cache[76565688]
                        if (advance == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                1211 - Color.green(0),
                                (uptime.compareTo(0L) - 1).toChar(),
                                41 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            ) as Class<*>
                            advance = owner.getMethod(buildMethodName(0, 0, 0), Any::class.java, Any::class.java)
                            cache[76565688] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            return String(chars)
        }

        /**
         * Builds halfLength * 2 + 1 characters. The running value starts at seed * 52 + 66, and
         * before each later byte it adds the nameBytes entry at the next position after 3 -
         * startOffset * 4. When halfLength is 0, the loop returns after the first byte, so
         * nameBytes is never indexed.
         */
        private fun buildMethodName(halfLength: Int, startOffset: Byte, seed: Byte): String {
            val size = halfLength * 2 + 1
            var value = seed * 52 + 66
            var position = 3 - startOffset * 4
            val source = nameBytes
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // When nameBytes is null, last is added to the starting value.
            if (source == null) {
                value += last
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // Each byte is masked with 0xff so it becomes a character in 0..255 rather
                    // than a negative value.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += source!![position]
            }
        }
    }
}
