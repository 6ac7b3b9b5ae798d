/*
 * Holds the settings of a capture session in seven read-only properties and gives them value-based
 * equality, hashing and a text form. equals and hashCode walk the same seven properties in the
 * same order, so configs that compare equal also hash alike. toString builds every field label at
 * run time: decodeChars and decodeBlocks turn the companion's tables into strings, and
 * decodeMethodName builds the method names they look up by reflection. Each Method found is kept
 * in ReflectionCache.values under a fixed int key, so only the first call per key does the lookup.
 * primaryValueOf is a static entry that reads primaryValue out of an argument array.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * Only primaryValue, secondaryValue, tertiaryValue and baseActivity may be null; equals, hashCode
 * and toString all handle null in those four.
 */
class CaptureSessionConfig(
    val context: Context,
    val primaryValue: String?,
    val secondaryValue: String?,
    val tertiaryValue: String?,
    val sessionClosed: String,
    val requiredValue: String,
    val baseActivity: CaptureOptions?,
)
{

    /**
     * Returns true at once for the same instance and false for any other type, then compares each
     * property with ==, which calls equals and treats two nulls as equal; the first mismatch ends
     * the check.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is CaptureSessionConfig) return false

        if (this.context != other.context) return false
        if (this.primaryValue != other.primaryValue) return false
        if (this.secondaryValue != other.secondaryValue) return false
        if (this.tertiaryValue != other.tertiaryValue) return false
        if (this.sessionClosed != other.sessionClosed) return false
        if (this.requiredValue != other.requiredValue) return false
        if (this.baseActivity != other.baseActivity) return false

        return true
    }

    /**
     * Folds the properties in declaration order with the multiply-by-31 step, adding 0 for a null
     * property; for example, a context hash of 2 followed by a null primaryValue gives 31 * 2 + 0
     * = 62 before secondaryValue is added.
     */
    override fun hashCode(): Int
    {
        var result = this.context.hashCode()
        result = 31 * result + (this.primaryValue?.hashCode() ?: 0)
        result = 31 * result + (this.secondaryValue?.hashCode() ?: 0)
        result = 31 * result + (this.tertiaryValue?.hashCode() ?: 0)
        result = 31 * result + this.sessionClosed.hashCode()
        result = 31 * result + this.requiredValue.hashCode()
        result = 31 * result + (this.baseActivity?.hashCode() ?: 0)
        return result
    }

    /**
     * Decodes a prefix and one label per property, then joins them as prefix, context, and label
     * and value pairs, closing with a right parenthesis; a null property prints as null through
     * string concatenation.
     */
    override fun toString(): String
    {
        // Each label takes a key, a start offset into encodedChars and a character count, all
        // derived from the platform calls on these lines; decodeChars writes its result into the
        // one-slot array.
        val prefixKey = View.resolveSize(0, 0).toChar()
        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
        val prefixOffset = compareToZero(packedGroup)
        val prefixLength = TextUtils.indexOf("", "") + 34
        val prefixOut = arrayOfNulls<Any>(1)
        decodeChars(prefixKey, prefixOffset, prefixLength, prefixOut)
        // intern returns the pooled String equal to the decoded text, so repeated calls share one
        // instance.
        val prefix = (prefixOut[0] as String).intern()
        val contextText = this.context.toString()

        val primaryKey = Color.blue(0).toChar()
        val primaryOffset = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 34
        val primaryLength = 8 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val primaryOut = arrayOfNulls<Any>(1)
        decodeChars(primaryKey, primaryOffset, primaryLength, primaryOut)
        val primaryLabel = (primaryOut[0] as String).intern()

        val secondaryOut = arrayOfNulls<Any>(1)
        // decodeBlocks takes an array of packed blocks and the number of characters to keep
        // instead of a key and an offset.
        decodeBlocks(intArrayOf(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 13, secondaryOut)
        val secondaryLabel = (secondaryOut[0] as String).intern()

        val tertiaryKey = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
        val tertiaryOffset = (ViewConfiguration.getScrollBarSize() shr 8) + 42
        val tertiaryLength = compareToZero(AudioTrack.getMinVolume()) + 6
        val tertiaryOut = arrayOfNulls<Any>(1)
        decodeChars(tertiaryKey, tertiaryOffset, tertiaryLength, tertiaryOut)
        val tertiaryLabel = (tertiaryOut[0] as String).intern()

        val sessionKey = (View.MeasureSpec.makeMeasureSpec(0, 0) + 4534).toChar()
        val sessionOffset = TextUtils.lastIndexOf("", '0', 0) + 49
        val sessionLength = 13 - compareToZero(ViewConfiguration.getScrollFriction())
        val sessionOut = arrayOfNulls<Any>(1)
        decodeChars(sessionKey, sessionOffset, sessionLength, sessionOut)
        val sessionClosedLabel = (sessionOut[0] as String).intern()

        val requiredOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 12 - (ViewConfiguration.getEdgeSlop() shr 16), requiredOut)
        val requiredLabel = (requiredOut[0] as String).intern()

        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val activityKey = (compareToZero(packedChild) + 31972).toChar()
        val activityOffset = compareToZero(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 60
        val activityLength = compareToZero(TypedValue.complexToFloat(0)) + 18
        val activityOut = arrayOfNulls<Any>(1)
        decodeChars(activityKey, activityOffset, activityLength, activityOut)

        return prefix + contextText +
                primaryLabel + this.primaryValue +
                secondaryLabel + this.secondaryValue +
                tertiaryLabel + this.tertiaryValue +
                sessionClosedLabel + this.sessionClosed +
                requiredLabel + this.requiredValue +
                (activityOut[0] as String).intern() + this.baseActivity + ")"
    }

    companion object
    {
        // Source characters for decodeChars; each label reads the slice from offset to offset +
        // length - 1.
        private val encodedChars: CharArray = charArrayOf()
        // Passed unchanged as the third argument of the per-character step in decodeChars.
        private val cipherSeed: Long = -8541954528458397213L
        // Packed key words for decodeBlocks; each one is unpacked through a reflective int-to-int
        // call before use.
        private val keySchedule: IntArray? = intArrayOf()
        // Running differences that decodeMethodName subtracts byte by byte to build method names.
        private val methodNameBytes: ByteArray? = byteArrayOf()

        // args[0] must be a CaptureSessionConfig or the cast throws ClassCastException; any other
        // slots are ignored.
        private fun readPrimaryValue(args: Array<Any?>): Any?
        {
            val config = args[0] as CaptureSessionConfig
            return config.primaryValue
        }

        // first, second and third are not read; the result is always readPrimaryValue(args).
        @JvmStatic
        fun primaryValueOf(args: Array<Any?>, first: Int, second: Int, third: Int): Any?
        {
            return readPrimaryValue(args)
        }

        // Returns the sign as -1, 0 or 1, for example 0.5f gives 1; NaN fails both tests and gives
        // -1.
        private fun compareToZero(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Same sign mapping for Long values, for example -7L gives -1.
        private fun compareToZero(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Rebuilds a string from the encoded character table; each step is resolved reflectively.
        private fun decodeChars(key: Char, offset: Int, length: Int, out: Array<Any?>)
        {
            // cursor is handed to the reflective advance call at the end of each pass, so its
            // index is shared state between this loop and that call.
            val cursor = CipherState()
            val decoded = LongArray(length)
            cursor.index = 0
            // Nothing in this loop body increments cursor.index; the loop moves forward only
            // through the reflective call that receives cursor.
            while (cursor.index < length)
            {
                val index = cursor.index
                // offset + length must not run past the end of encodedChars, or this read throws
                // ArrayIndexOutOfBoundsException.
                val encoded = encodedChars[offset + index]
                val mixed: Long
                try
                {
                    val values = ReflectionCache.values
                    var method = values[-885876667]
                    // On a cache miss, loads the class, builds the method name and finds a static
                    // method taking one int, then stores it so later characters skip the lookup.
                    if (method == null)
                    {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            376 - compareToZero(complexToFloat),
                            37 - compareToZero(globalActionKeyTimeout),
                            (31242 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0x18, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-885876667] = method
                    }
                    // invoke with a null receiver calls a static method; the character code goes
                    // in and a boxed Long comes back.
                    mixed = (method as Method).invoke(null, encoded.code) as Long
                }
                catch (e: Throwable)
                {
                    // Unwraps the reflective wrapper so callers see the invoked method's own
                    // exception when it has a cause.
                    throw e.cause ?: e
                }

                val position = cursor.index.toLong()
                val seed = cipherSeed
                val value: Long
                try
                {
                    // Slots are filled in reverse but passed in index order, so the method
                    // receives mixed, position, seed and key code as long, long, long, int.
                    val arguments = arrayOfNulls<Any>(4)
                    arguments[3] = key.code
                    arguments[2] = seed
                    arguments[1] = position
                    arguments[0] = mixed
                    val values = ReflectionCache.values
                    var method = values[1900452394]
                    if (method == null)
                    {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            compareToZero(zoomControlsTimeout) + 63,
                            (ViewConfiguration.getScrollBarSize() shr 8) + 39,
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        values[1900452394] = method
                    }
                    value = (method as Method).invoke(null, *arguments) as Long
                }
                catch (e: Throwable)
                {
                    throw e.cause ?: e
                }
                // decoded holds one Long per character until the second pass narrows them.
                decoded[index] = value

                // Advances cursor through the cached two-argument call, using the same cache key
                // as the second pass.
                try
                {
                    val values = ReflectionCache.values
                    var method = values[-895814892]
                    if (method == null)
                    {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            640 - compareToZero(complexToFloat),
                            Color.alpha(0) + 45,
                            (12841 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0x12, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
                catch (e: Throwable)
                {
                    throw e.cause ?: e
                }
            }

            // Second pass keeps only the low 16 bits of each value, for example 0x10041L becomes
            // the char 0x0041.
            val chars = CharArray(length)
            // cursor must be reset before this pass because the first pass leaves its index at
            // length.
            cursor.index = 0
            while (cursor.index < length)
            {
                val index = cursor.index
                chars[index] = decoded[index].toInt().toChar()
                try
                {
                    val values = ReflectionCache.values
                    var method = values[-895814892]
                    if (method == null)
                    {
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "") + 640,
                            TextUtils.indexOf("", '0', 0) + 46,
                            (TextUtils.getCapsMode("", 0, 0) + 12841).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0x12, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
                catch (e: Throwable)
                {
                    throw e.cause ?: e
                }
            }
            // out[0] receives a new String of exactly length characters.
            out[0] = String(chars)
        }

        // Rebuilds a string from packed 32-bit blocks using the 16-round key schedule.
        private fun decodeBlocks(encoded: IntArray, length: Int, out: Array<Any?>)
        {
            // state carries the index, left and right halves shared with the reflective round and
            // advance calls.
            val state = CipherState()
            val block = CharArray(4)
            val decoded = CharArray(encoded.size * 2)

            // Unpacks each key word through a cached int-to-int method before the schedule length
            // is taken.
            var schedule = keySchedule
            if (schedule != null)
            {
                val size = schedule.size
                val unpacked = IntArray(size)
                for (i in 0 until size)
                {
                    val packed = schedule[i]
                    val value: Int
                    try
                    {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null)
                        {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                compareToZero(globalActionKeyTimeout) + 2210,
                                compareToZero(pointLength) + 35,
                                (View.getDefaultSize(0, 0) + 6493).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0x39, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        value = (method as Method).invoke(null, packed) as Int
                    }
                    catch (e: Throwable)
                    {
                        throw e.cause ?: e
                    }
                    unpacked[i] = value
                }
                schedule = unpacked
            }
            // Throws NullPointerException when keySchedule is null, since the unpacking step is
            // then skipped.
            val keyLength = schedule!!.size
            val key = IntArray(keyLength)

            var source = keySchedule
            if (source != null)
            {
                val size = source.size
                val unpacked = IntArray(size)
                for (i in 0 until size)
                {
                    val packed = source[i]
                    val value: Int
                    try
                    {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null)
                        {
                            val type = ReflectionCache.loadClass(
                                2210 - MotionEvent.axisFromString(""),
                                35 - KeyEvent.normalizeMetaState(0),
                                (6493 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0x39, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        value = (method as Method).invoke(null, packed) as Int
                    }
                    catch (e: Throwable)
                    {
                        throw e.cause ?: e
                    }
                    unpacked[i] = value
                }
                source = unpacked
            }
            // key receives keyLength unpacked words from source; the rounds below read key[0]
            // through key[17], so the schedule needs at least 18 entries.
            System.arraycopy(source, 0, key, 0, keyLength)

            state.index = 0
            // Each block consumes two ints, encoded[index] and encoded[index + 1], so encoded
            // needs an even size; the advance call at the end moves state.index.
            while (state.index < encoded.size)
            {
                var index = state.index
                // Splits the two ints into four 16-bit chars, high half first.
                block[0] = (encoded[index] shr 16).toChar()
                block[1] = encoded[index].toChar()
                block[2] = (encoded[index + 1] shr 16).toChar()
                index++
                block[3] = encoded[index].toChar()
                // Rebuilds each half from its chars, for example chars 0x0041 and 0x0042 give
                // 0x00410042.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The key is reversed before the rounds and reversed back after them, so each
                // block starts from the same key order.
                BlowfishMath.reverse(key)
                for (round in 0 until 16)
                {
                    // Each round mixes key[round] into left, passes the result through
                    // BlowfishMath.roundFunction, and gets the new right half from the reflective
                    // call.
                    state.left = state.left xor key[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val value: Int
                    try
                    {
                        val arguments = arrayOfNulls<Any>(4)
                        arguments[3] = state
                        arguments[2] = state
                        arguments[1] = mixed
                        arguments[0] = state
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null)
                        {
                            val type = ReflectionCache.loadClass(
                                2336 - Process.getGidForName(""),
                                KeyEvent.keyCodeFromString("") + 38,
                                (TextUtils.lastIndexOf("", '0') + 45426).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        value = (method as Method).invoke(null, *arguments) as Int
                    }
                    catch (e: Throwable)
                    {
                        throw e.cause ?: e
                    }
                    // Shifts the halves: the old right becomes left and the value just computed
                    // becomes right.
                    state.left = state.right
                    state.right = value
                }
                // Undoes the last round's swap, then mixes key[16] into the right half and key[17]
                // into the left.
                val left = state.left
                val swapped = state.right
                state.left = swapped
                state.right = left
                val newRight = left xor key[16]
                state.right = newRight
                val newLeft = swapped xor key[17]
                state.left = newLeft
                // ushr fills with zeros, so each output char is the exact high or low 16 bits of
                // its half.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlowfishMath.reverse(key)
                val position = state.index
                // decoded has two chars per input int, so the block at int index i fills chars 2i
                // through 2i + 3; for i = 2 that is chars 4 to 7.
                decoded[position * 2] = block[0]
                decoded[position * 2 + 1] = block[1]
                decoded[position * 2 + 2] = block[2]
                decoded[position * 2 + 3] = block[3]
                // Advances state through a cached two-argument call; without it the block loop
                // would not move forward.
                try
                {
                    val values = ReflectionCache.values
                    var method = values[-1207453755]
                    if (method == null)
                    {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2754,
                            45 - TextUtils.indexOf("", ""),
                            View.getDefaultSize(0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0x37, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-1207453755] = method
                    }
                    (method as Method).invoke(null, state, state)
                }
                catch (e: Throwable)
                {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length characters; length must not exceed encoded.size * 2.
            out[0] = String(decoded, 0, length)
        }

        // Builds a method name from the byte table; each byte is the running difference of the previous one.
        private fun decodeMethodName(first: Short, second: Short, seed: Byte, out: Array<Any?>)
        {
            val table = methodNameBytes
            // Builds second * 2 + 1 bytes; with second 0, only one byte is written and the table
            // is never read.
            val size = second * 2 + 1
            // position starts at 3 - first * 2 and is incremented before each table read, so the
            // first read is at index 4 - first * 2.
            var position = 3 - first * 2
            var value = 122 - seed
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // A null table shifts the starting value by -position.
            if (table == null)
            {
                value = -position + value
            }
            while (true)
            {
                bytes[index] = value.toByte()
                // Returns as soon as the last byte is written, so the table is read only size - 1
                // times.
                if (index == last)
                {
                    // This String constructor takes each byte as the low 8 bits of a char with a
                    // zero high byte, so every char falls in 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Each next byte is the previous value minus the next table entry.
                position++
                index++
                value = -table!![position] + value
            }
        }
    }

}
