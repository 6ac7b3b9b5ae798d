/*
 * Holds the optional text settings for a version label (font, size, font style, color, alpha and a
 * style resource) as a Kotlin data class whose equality, hash and string form are written out by
 * hand over all six fields. toString builds its field labels at call time through the companion's
 * decodeString. decodeString reads the shared encodedChars table, maps each char through static
 * methods found by reflection and cached in ReflectionCache, then slices, transforms, rotates,
 * reverses and shifts the result. decodeName supplies the member names for those lookups from
 * nameBytes. The companion's init runs initBytes, so nameBytes is set before any decode can run.
 */
package io.unico.liveness.sdk.customization

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.IntRange
import androidx.annotation.StyleRes
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.liveness.sdk.R
import java.lang.reflect.Method
import kotlin.jvm.JvmOverloads

data class VersionLabelCustomization @JvmOverloads constructor(
    var textFont: Int? = null,

    var textSize: Int? = null,

    var textFontStyle: Int? = null,

    var textColor: Color = Color.ColorRes(R.color.icons_color),

    @IntRange(from = 20, to = 100)
    var textAlpha: Int? = null,

    @StyleRes
    val textStyle: Int = R.style.Sdk_Text_Version
) {

    /**
     * Overrides the generated equals. Each field is compared with ==, so textColor goes through
     * Color's own equals. Nullable fields match only when both are null or their values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VersionLabelCustomization) return false

        if (textFont != other.textFont) return false
        if (textSize != other.textSize) return false
        if (textFontStyle != other.textFontStyle) return false
        if (textColor != other.textColor) return false
        if (textAlpha != other.textAlpha) return false
        if (textStyle != other.textStyle) return false

        return true
    }

    /**
     * A null field counts as 0. For example, with every nullable field null, a color hash h and a
     * style s, the steps give 0, 0, 0, h, 31h and then 961h + s.
     */
    override fun hashCode(): Int {
        var result = textFont ?: 0
        result = 31 * result + (textSize ?: 0)
        result = 31 * result +
            (textFontStyle ?: 0)
        result = 31 * result + textColor.hashCode()
        result = 31 * result + (textAlpha ?: 0)
        result = 31 * result + textStyle
        return result
    }

    /**
     * Each label comes from decodeString. Null fields print as "null" through string
     * concatenation.
     */
    override fun toString(): String {
        val fontLabel = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, fontLabel)
        val sizeLabel = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, sizeLabel)
        val fontStyleLabel = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, fontStyleLabel)
        val colorLabel = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, colorLabel)
        val alphaLabel = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, alphaLabel)
        val styleLabel = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, styleLabel)
        // intern returns the pooled instance of each label, and the trailing empty string leaves
        // the result unchanged.
        return (fontLabel[0] as String).intern() + textFont +
            (sizeLabel[0] as String).intern() + textSize +
            (fontStyleLabel[0] as String).intern() + textFontStyle +
            (colorLabel[0] as String).intern() + textColor +
            (alphaLabel[0] as String).intern() + textAlpha +
            (styleLabel[0] as String).intern() + textStyle + ""
    }

    companion object {
        /**
         * Source bytes that decodeName reads when it builds more than one char.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * The char table that decodeString maps and slices on every call.
         */
        private var encodedChars = charArrayOf()

        /**
         * Runs when the companion is first used, before decodeString or decodeName can be reached.
         */
        init {
            initBytes()
        }

        // Reflective failures surface as their underlying cause.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps errors from the called method, so this rethrows the cause.
                // It throws the original only when there is no cause.
                throw e.cause ?: e
            }

        /** Decodes a slice of [encodedChars] and stores the resulting string in objArray[0]. */
        private fun decodeString(s: String?, ints: IntArray, reverse: Boolean, objArray: Array<Any?>) {
            // When s is null, bytes is null and the per-position step below is skipped. Only the
            // slice, rotation, reversal and shift then apply.
            val bytes = s?.toByteArray(charset(""))
            val cursor = CipherState()
            // ints holds, in order, the slice start, slice length, shift and rotation.
            val start = ints[0]
            val length = ints[1]
            val shift = ints[2]
            val rotation = ints[3]
            var table = encodedChars
            // Every char of the whole table is mapped on each call, not only the slice that is
            // then copied.
            val mappedTable = CharArray(table.size)
            for (index in table.indices) {
                val source = table[index]
                mappedTable[index] = unwrapping {
                    // The Method is looked up once per key and stored in ReflectionCache.values,
                    // so later calls reuse it without reflection.
                    var method = ReflectionCache.values[782941219]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            2167 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            51 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, -1, 0, name)
                        // getMethod finds a public method with one int parameter. Its name comes
                        // from decodeName, and it is invoked statically with a null receiver.
                        method = type.getMethod(name[0] as String, Int::class.java)
                        ReflectionCache.values[782941219] = method
                    }
                    (method as Method).invoke(null, source.code) as Char
                }
            }
            table = mappedTable
            var chars = CharArray(length)
            // Takes length chars starting at start from the mapped table.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= length) {
                        chars = decoded
                        break
                    }
                    val current = chars[position]
                    // A flag byte of 1 at a position selects one two-argument method, and any
                    // other value selects the other.
                    if (bytes[position] == 1.toByte()) {
                        decoded[position] = unwrapping {
                            var method = ReflectionCache.values[958688991]
                            if (method == null) {
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val classId = 1127 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                                val classKey = (2808 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                                val packedPosition2 = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ReflectionCache.loadClass(
                                    classId, classKey,
                                    (if (packedPosition2 < 0L) -1 else if (packedPosition2 == 0L) 0 else 1) + 48
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, -1, 1, name)
                                method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                ReflectionCache.values[958688991] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        decoded[position] = unwrapping {
                            var method = ReflectionCache.values[446475258]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    TextUtils.getTrimmedLength("") + 244,
                                    (TextUtils.indexOf("", '0') + 1).toChar(),
                                    52 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                ) as Class<*>
                                method = type.getMethod("", Int::class.java, Int::class.java)
                                ReflectionCache.values[446475258] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // Each decoded char is passed as the previous char to the next position, so
                    // the output depends on every earlier position.
                    previous = decoded[cursor.position]
                    // advances the cursor
                    unwrapping {
                        // The loop ends only once this method has moved cursor.position to length
                        // or beyond.
                        var method = ReflectionCache.values[2132729809]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                581 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                47 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, -1, 2, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.values[2132729809] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
            }
            // Rotates left by rotation. For example, length 5 and rotation 2 give split 3, so
            // "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the two steps combine in this order.
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    cursor.position = index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            // Lowers each char code by the shift. For example, code 100 with shift 3 becomes 97.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    val position = cursor.position
                    // ints[2] is the same value as shift.
                    chars[position] = chars[position] - ints[2]
                    cursor.position = position + 1
                }
            }
            // The caller reads the result from objArray[0] rather than from a return value.
            objArray[0] = String(chars)
        }

        /** Builds a member name from [nameBytes] and stores it in objArray[0]. */
        private fun decodeName(lengthKey: Int, offsetKey: Int, valueKey: Int, objArray: Array<Any?>) {
            // value starts at 101 minus twice valueKey, and size is 1 minus three times lengthKey.
            // The calls shown pass lengthKey 0, which gives size 1. In that case one byte is
            // stored and the method returns before it reads source.
            var value = 101 - valueKey * 2
            var offset = offsetKey + 4
            val source = nameBytes
            val size = 1 - lengthKey * 3
            val output = ByteArray(size)
            val last = size - 1
            var index = 0
            if (source == null) {
                // When nameBytes is null, the start value is raised by last, which is 0 for size
                // 1.
                value = last + value
            }
            while (true) {
                offset++
                output[index] = value.toByte()
                // Returns once the last slot is filled. Each later byte is the previous value plus
                // the next source byte.
                if (index == last) {
                    // each byte becomes one char with a zero high byte
                    objArray[0] = String(CharArray(size) { (output[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value += source!![offset]
            }
        }

        /**
         * Sets nameBytes and nameSeed.
         */
        private fun initBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 226
        }
    }
}
