/*
 * Holds five fields of a capture record, compares and hashes them field by field, and prints them
 * in toString with a text prefix before each one. The prefixes come from the companion's decode.
 * It copies a slice of the shared charData table and passes characters through static methods that
 * are found by reflection and cached in ReflectionCache.values. It then may rotate, reverse and
 * shift the slice. decodeKey builds the method names, and every reflective call rethrows the
 * invoked method's own exception.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * All five fields are private, and nothing in the class assigns them after construction; the
 * accessors below return them unchanged.
 */
class CaptureRecord(
    private var title: String,
    private var value: String,
    private var label: String,
    private var owner: OwnerInfo,
    private var tag: String
) {

    fun value(): String {return value}

    fun title(): String {return title}

    fun label(): String {return label}

    fun owner(): OwnerInfo {return owner}

    fun tag(): String {return tag}

    /**
     * Each field gets its own decode call; only the title prefix uses reverse false, while the
     * other four reverse their slice. The prefixes are interned and joined in the order title,
     * value, label, owner, tag, with owner printed through its own toString.
     */
    override fun toString(): String {
        val titlePart = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, titlePart)
        val titlePrefix = (titlePart[0] as String).intern()
        val valuePart = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, valuePart)
        val valuePrefix = (valuePart[0] as String).intern()
        val labelPart = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, labelPart)
        val labelPrefix = (labelPart[0] as String).intern()
        val ownerPart = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, ownerPart)
        val ownerPrefix = (ownerPart[0] as String).intern()
        val tagPart = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, tagPart)
        val tagPrefix = (tagPart[0] as String).intern()
        return titlePrefix + title + valuePrefix + value + labelPrefix + label + ownerPrefix + owner + tagPrefix + tag + ""
    }

    /**
     * Two records are equal only when the other object is also a CaptureRecord and all five fields
     * are equal, with owner compared through OwnerInfo's equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureRecord) return false

        return (title == other.title
                &&(value == other.value)
                && (label == other.label)
                && (owner == other.owner)
                && (tag == other.tag))
    }

    /**
     * Folds the five field hashes with multiplier 31 in the order equals checks them, so equal
     * records hash equally; for hashes a, b, c, d, e the result is (((a*31+b)*31+c)*31+d)*31+e,
     * with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + owner.hashCode()
        result = 31 * result + tag.hashCode()
        return result
    }


    companion object {
        /**
         * Table that decode slices from; when it is null, the per-character mapping pass is
         * skipped.
         */
        private var charData: CharArray? = charArrayOf()
        private val keyBytes: ByteArray? = byteArrayOf()
        private var keySeed: Int = 142

        // spec holds offset, length, shift and rotation of the slice taken from charData
        private fun decode(encoded: String?, spec: IntArray, reverse: Boolean, out: Array<Any?>) {
            // Each byte of the encoded text chooses, per position, which of two mixing methods
            // handles that character; a null string skips the mixing pass entirely.
            val bytes = encoded?.toByteArray(Charset.forName(""))
            val state = CipherState()
            val offset = spec[0]
            val length = spec[1]
            val shift = spec[2]
            val rotation = spec[3]

            // Maps every character of the table through a one-argument static method into a new
            // array, leaving charData itself untouched.
            var source = charData
            if (source != null) {
                val decodedSource = CharArray(source.size)
                var index = 0
                while (index < source.size) {
                    decodedSource[index] = try {
                        // The Method is cached under a fixed int key, so class loading and the
                        // getMethod lookup happen only on the first miss; later calls go straight
                        // to invoke.
                        var method = ReflectionCache.values[183929420]
                        if (method == null) {
                            val complexValue = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.loadClass(
                                1048 - TextUtils.indexOf("", "", 0),
                                TextUtils.getTrimmedLength("") + 60,
                                (7349 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeKey(0, 2, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values.put(183929420, method)
                        }
                        (method as Method).invoke(null, source[index].code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, so rethrowing
                        // the cause surfaces the invoked method's own exception.
                        throw e.cause ?: e
                    }
                    index++
                }
                source = decodedSource
            }

            var chars = CharArray(length)
            // Copies length characters starting at offset; offset plus length must not exceed the
            // table size, or arraycopy throws.
            System.arraycopy(source, offset, chars, 0, length)

            if (bytes != null) {
                val mixed = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val position = state.index
                    if (bytes[position] == 1.toByte()) {
                        mixed[position] = try {
                            var method = ReflectionCache.values[-1886657437]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    Color.blue(0) + 963,
                                    TextUtils.getOffsetAfter("", 0) + 43,
                                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeKey(0, 1, 0, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.values.put(-1886657437, method)
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        mixed[position] = try {
                            var method = ReflectionCache.values[1583391445]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", '0', 0, 0) + 2971,
                                    43 - View.resolveSize(0, 0),
                                    (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeKey(0, 0, 0, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.values.put(1583391445, method)
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is read after the write, so the next position chains on the mixed
                    // value, not on the input.
                    previous = mixed[state.index]
                    // moves state.index on to the next position
                    try {
                        var method = ReflectionCache.values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                141 - Color.argb(0, 0, 0, 0),
                                34 - (ViewConfiguration.getScrollBarSize() shr 8),
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.values.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = mixed
            }

            // Rotates left by rotation places: for "abcde" with rotation 2, dif is 3, "ab" moves
            // to the end and "cde" to the front, giving "cdeab". rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val dif = length - rotation
                System.arraycopy(copy, 0, chars, dif, rotation)
                System.arraycopy(copy, rotation, chars, 0, dif)
            }

            if (reverse) {
                val reversed = CharArray(length)
                for (i in 0 until length) {
                    reversed[i] = chars[length - 1 - i]
                }
                chars = reversed
            }

            // Subtracts the shift from every character code after rotation and reversal, so 'd'
            // with shift 3 becomes 'a'.
            if (shift > 0) {
                var position = 0
                while (position < length) {
                    chars[position] = chars[position] - spec[2]
                    position++
                }
            }

            out[0] = String(chars)
        }

        /**
         * Builds a string of 1 - 2*rounds characters. The first byte is offset + 108 when keyBytes
         * is non-null, and each later byte subtracts the next keyBytes entry from the running
         * value. With rounds 0, as in every call here, the length is 1, so the loop stops after
         * one byte and keyBytes is never indexed.
         */
        private fun decodeKey(position: Short, offset: Byte, rounds: Short, resultKey: Array<Any?>) {
            // With position 0 the first keyBytes read is at index 4, because index is incremented
            // before each read.
            var index = 3 - position * 3
            val length = 1 - rounds * 2
            var current = offset + 108
            val key = keyBytes
            val resultBytes = ByteArray(length)
            val last = length - 1
            var i = 0
            if (key == null) {
                current = index + -current
            }

            while (true) {
                // toByte keeps only the low 8 bits, so a running value of 300 is stored as 44 and
                // later becomes char code 44.
                resultBytes[i] = current.toByte()
                if (i == last) {
                    // each byte becomes one char with a zero high byte
                    resultKey[0] = String(CharArray(length) { (resultBytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val next = key!![index]
                i++
                current += -next
            }
        }
    }
}
