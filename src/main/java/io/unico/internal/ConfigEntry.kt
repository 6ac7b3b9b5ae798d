/*
 * Holds a configuration entry of five string fields, each bound to a JSON name for Gson, and gives
 * it accessors, field-by-field equality and hashing, and a labelled text form. Most methods also
 * step two counters in the companion object, claimCounter and expiryCounter, modulo 128. key() and
 * hashCode() return only when the counter sum they compute is odd. toString() gets its labels from
 * decodeText. decodeText sends each character through a method found by reflection and cached in
 * ReflectionCache, then rotates and may reverse the buffer. decodeBytes supplies the names of the
 * reflected methods.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Key/value configuration entry, (de)serialized with Gson.
 */
class ConfigEntry(
    @field:SerializedName("key")
    private var key: String,
    @field:SerializedName("value")
    private var value: String,
    @field:SerializedName("id")
    private var id: String,
    @field:SerializedName("createdAt")
    private var createdAt: String,
    @field:SerializedName("updatedAt")
    private var updatedAt: String
) {

    /**
     * Returns key only when claimCounter + 93 is odd, which happens when claimCounter is even;
     * otherwise it throws NullPointerException. With the starting claimCounter of 0, 0 + 93 = 93
     * is odd, so the field is returned. The sum modulo 128 is stored in expiryCounter.
     */
    fun key(): String {
        val step = claimCounter + 93
        expiryCounter = step % 128
        if (step % 2 != 0) {
            return key
        }
        throw NullPointerException()
    }

    /**
     * A reference to the same object is equal at once. Otherwise the other object must be a
     * ConfigEntry, and all five fields must match in the order key, value, id, createdAt,
     * updatedAt, with false at the first mismatch. Some mismatch paths move claimCounter or
     * expiryCounter, which can change whether a later key() or hashCode() call returns.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is ConfigEntry) {
                return false
            }
            if (key == other.key) {
                if (value != other.value) {
                    return false
                }
                if (id != other.id) {
                    return false
                }
                if (createdAt != other.createdAt) {
                    val step = claimCounter + 15
                    expiryCounter = step % 128
                    return false
                }
                if (updatedAt == other.updatedAt) {
                    return true
                }
                // A differing updatedAt sets claimCounter from expiryCounter + 9, while the key
                // mismatch below uses + 31. Both keep the counter in 0..127.
                val step = expiryCounter + 9
                claimCounter = step % 128
                return false
            }
            val step = expiryCounter + 31
            claimCounter = step % 128
            return false
        }
        return true
    }

    /**
     * Always returns the field. The two steps add 87 + 101 = 188 to claimCounter modulo 128, an
     * even amount, so claimCounter keeps its parity. Example: claimCounter 0 gives expiryCounter
     * 87, then claimCounter 188 % 128 = 60.
     */
    fun value(): String {
        val step = claimCounter + 87
        val counter = step % 128
        expiryCounter = counter
        val result = value
        val next = counter + 101
        claimCounter = next % 128
        return result
    }

    /**
     * Folds the five fields with the multiply-by-31 scheme in the same order as equals, so entries
     * equal under equals hash alike. The result is returned only when claimCounter + 67 is odd,
     * and the second write to expiryCounter overwrites the first.
     */
    override fun hashCode(): Int {
        val step = claimCounter + 121
        expiryCounter = step % 128
        val result = (((key.hashCode() * 31 + value.hashCode()) * 31 + id.hashCode()) * 31 +
                createdAt.hashCode()) * 31 + updatedAt.hashCode()
        val next = claimCounter + 67
        expiryCounter = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Builds a label followed by its field for each of the five fields. Each decodeText argument
     * is a fixed constant moved by the sign or the high bits of an Android platform call. The
     * first call runs without reversal and the other four with it, and each label is cast to
     * String and interned.
     */
    override fun toString(): String {
        val firstRotation = 1 - View.MeasureSpec.getSize(0)
        val firstOffset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 134
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 26
        val firstOut = arrayOfNulls<Any>(1)
        decodeText(false, firstRotation, "", firstOffset, firstLength, firstOut)
        val keyLabel = (firstOut[0] as String).intern()
        val currentKey = this.key

        val secondRotation = 1 - View.combineMeasuredStates(0, 0)
        val secondOffset = (ViewConfiguration.getEdgeSlop() shr 16) + 119
        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val secondLength = 7 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1)
        val secondOut = arrayOfNulls<Any>(1)
        decodeText(true, secondRotation, "", secondOffset, secondLength, secondOut)
        val valueLabel = (secondOut[0] as String).intern()
        val currentValue = this.value

        val pointLength = PointF.length(0.0f, 0.0f)
        val thirdRotation = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1
        val thirdOffset = (ViewConfiguration.getScrollBarSize() shr 8) + 103
        val thirdLength = View.getDefaultSize(0, 0) + 5
        val thirdOut = arrayOfNulls<Any>(1)
        decodeText(true, thirdRotation, "", thirdOffset, thirdLength, thirdOut)
        val idLabel = (thirdOut[0] as String).intern()
        val currentId = this.id

        val otherChildPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val fourthRotation = 4 - (if (otherChildPosition < 0L) -1 else if (otherChildPosition == 0L) 0 else 1)
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        val fourthOffset = (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1) + 122
        val fourthLength = Color.green(0) + 12
        val fourthOut = arrayOfNulls<Any>(1)
        decodeText(true, fourthRotation, "", fourthOffset, fourthLength, fourthOut)
        val createdAtLabel = (fourthOut[0] as String).intern()
        val currentCreatedAt = this.createdAt

        // Only the sign of uptimeMillis feeds the rotation, so the clock's actual value has no
        // further effect on the label.
        val uptime = SystemClock.uptimeMillis()
        val fifthRotation = 6 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
        val fifthOffset = View.resolveSizeAndState(0, 0, 0) + 123
        val fifthLength = 11 - TextUtils.lastIndexOf("", '0', 0)
        val fifthOut = arrayOfNulls<Any>(1)
        decodeText(true, fifthRotation, "", fifthOffset, fifthLength, fifthOut)
        // Fields are read directly rather than through key() or value(), so this concatenation
        // can't hit the exception those accessors may throw.
        val result = keyLabel + currentKey + valueLabel + currentValue + idLabel + currentId + createdAtLabel +
                currentCreatedAt + (fifthOut[0] as String).intern() + updatedAt + ""
        val step = claimCounter + 119
        expiryCounter = step % 128
        return result
    }

    /**
     * Shared by all instances. Each counter is kept in 0..127 by % 128 and steers branches only
     * through its parity. trackerSeed is the second argument of the per-character transform in
     * decodeText.
     */
    private companion object {
        private val encodedBytes: ByteArray? = byteArrayOf()
        private val encodedSeed = 90
        private var sequenceIndex = 0
        private var sequenceNext = 1
        private var claimCounter = 0
        private var expiryCounter = 1
        private var trackerSeed = -789469642

        /**
         * Decodes an obfuscated string: each char is shifted by [offset] and passed through a
         * transform resolved at runtime, then the result is rotated by [rotation] and optionally
         * reversed. The decoded text is stored in out[0].
         */
        private fun decodeText(
            reverse: Boolean,
            rotation: Int,
            encoded: String?,
            offset: Int,
            length: Int,
            out: Array<Any?>
        ) {
            // A null encoded leaves source null, so the character loop can run only when length is
            // 0; any other length fails at the !! below.
            val source: CharArray?
            if (encoded != null) {
                val step = sequenceIndex + 55
                sequenceNext = step % 128
                source = encoded.toCharArray()
            } else {
                source = null
            }
            val state = CipherState()
            // Holds the shifted and transformed characters by position, and later the rotated or
            // reversed text.
            var result = CharArray(length)
            state.index = 0
            lateinit var failure: Throwable
            // The labelled loop has one normal exit, the return once out[0] is set. Every
            // reflective failure breaks to the throw at the end instead.
            decode@ while (true) {
                val index = state.index
                if (index >= length) {
                    // Rotates left by rotation places: the first rotation characters move to the
                    // end and the rest shift to the front. Example: length 5 and rotation 2 turn
                    // abcde into cdeab. A rotation larger than length makes arraycopy throw.
                    if (rotation > 0) {
                        state.shift = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val firstShift = state.shift
                        System.arraycopy(copy, 0, result, length - firstShift, firstShift)
                        val secondShift = state.shift
                        System.arraycopy(copy, secondShift, result, 0, length - secondShift)
                    }
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        while (true) {
                            val position = state.index
                            if (position >= length) {
                                result = reversed
                                break
                            }
                            // The parity of sequenceIndex + 17 picks the branch at each position.
                            // The odd branch copies from the mirrored slot length - position - 1,
                            // so position 0 receives the last character.
                            val step = sequenceIndex + 17
                            sequenceNext = step % 128
                            if (step % 2 != 0) {
                                reversed[position] = result[length - position - 1]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    // The (Object, Object) method is looked up once and stored in
                                    // ReflectionCache.values under 76565688. The same key serves
                                    // this lookup, the one in the other branch and the one in the
                                    // character loop, so whichever runs first fills it for the
                                    // rest.
                                    val cache: MutableMap<Any, Any> = ReflectionCache.values
                                    var method = cache[76565688]
                                    if (method == null) {
                                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val owner = ReflectionCache.loadClass(
                                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1211,
                                            KeyEvent.getDeadChar(0, 0).toChar(),
                                            40 - TextUtils.lastIndexOf("", '0', 0)
                                        ) as Class<*>
                                        val first: Byte = 0
                                        val second: Byte = first
                                        val name = arrayOfNulls<Any>(1)
                                        decodeBytes(first, second.toShort(), (second - 1).toByte(), name)
                                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        cache[76565688] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    // Stops the whole decode, not just the reversal, so no partial
                                    // text reaches out[0].
                                    failure = e
                                    break@decode
                                }
                            } else {
                                reversed[position] = result[(length + position) ushr 0]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    val cache: MutableMap<Any, Any> = ReflectionCache.values
                                    var method = cache[76565688]
                                    if (method == null) {
                                        val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1211
                                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val cpuTime = android.os.Process.getElapsedCpuTime()
                                        val owner = ReflectionCache.loadClass(
                                            classId,
                                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                            42 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                        ) as Class<*>
                                        val first: Byte = 0
                                        val second: Byte = first
                                        val name = arrayOfNulls<Any>(1)
                                        decodeBytes(first, second.toShort(), (second - 1).toByte(), name)
                                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        cache[76565688] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    failure = e
                                    break@decode
                                }
                            }
                        }
                    }
                    // Only a complete pass reaches this point. sequenceIndex is then advanced from
                    // sequenceNext before the text is handed back in out[0].
                    val text = String(result)
                    val step = sequenceNext + 125
                    sequenceIndex = step % 128
                    out[0] = text
                    return
                }
                // Each source character is shifted by offset before the transform sees it.
                // Example: offset 3 and a character with code 97 give code 100 as the transform's
                // first argument.
                state.current = source!![index]
                result[index] = (offset + state.current.code).toChar()
                val current = result[index]
                val seed = trackerSeed
                val cache: MutableMap<Any, Any>
                val transformed: Char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = seed
                    args[0] = current.code
                    cache = ReflectionCache.values
                    // The (int, int) transform is cached under 1226702474 after its first lookup.
                    // Its Char result replaces the shifted value in result[index].
                    var method = cache[1226702474]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1252 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            Color.alpha(0).toChar(),
                            36 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toShort(), (second - 1).toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1226702474] = method
                    }
                    transformed = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                result[index] = transformed
                // Nothing else in this method advances state.index, so the loop moves to the next
                // position only when this reflective call on state changes it. continue skips the
                // break that follows the catch.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = cache[76565688]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1211 - TextUtils.indexOf("", "", 0),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            TextUtils.indexOf("", '0', 0) + 42
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toShort(), (second - 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[76565688] = method
                    }
                    (method as Method).invoke(null, *args)
                    continue
                } catch (e: Throwable) {
                    failure = e
                }
                break
            }
            // Reflection failures surface with their underlying cause.
            throw failure.cause ?: failure
        }

        /**
         * Builds a short string from running byte deltas in [encodedBytes]; stores it in out[0].
         */
        private fun decodeBytes(first: Byte, second: Short, third: Byte, out: Array<Any?>) {
            // The output length is second * 3 + 1, and the first byte is first * 52 + 66. Each
            // later byte adds the next delta from encodedBytes, read from index third + 5 onward
            // because index is bumped before each read. Every caller passes second as 0, so the
            // size is 1: one character is produced and encodedBytes is never read.
            var index = third + 4
            var value = first * 52 + 66
            val size = second * 3 + 1
            val bytes = encodedBytes
            val decoded = ByteArray(size)
            var position: Int
            if (bytes == null) {
                // When encodedBytes is null, the first byte comes from size + index instead of the
                // first-based value.
                value = size + index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                decoded[position] = value.toByte()
                if (next == size) {
                    // ISO_8859_1 maps each byte to the character with the same unsigned code, so
                    // every output character falls in 0..255.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = bytes!![index]
                position = next
                value += delta
            }
        }
    }
}
