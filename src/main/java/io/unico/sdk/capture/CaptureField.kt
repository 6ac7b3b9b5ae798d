/*
 * Holds a typed string value and gives it value equality, hashing and a text form. Each accessor
 * also moves shared counters in the companion object, each kept modulo 128, and the parity of the
 * new count picks the branch taken. toString joins the type and the value with two strings made by
 * decrypt. decrypt permutes characters with a key, then rewrites each one through static methods
 * found by reflection and cached in ReflectionCache. decode builds those method names from
 * encodedBytes, which the companion init block fills through getEncodedBytes before decrypt can
 * run.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

/**
 * Two instances are equal when both type and value match; the counters below are shared by every
 * instance, not kept per object.
 */
public class CaptureField(fieldType: CaptureFieldType, fieldValue: String) {
    private val fieldType: CaptureFieldType = fieldType
    private val fieldValue: String = fieldValue

    public fun getValue(): String {
        // Worked number: with checkIndex 0, step is 31, flowIndex becomes 31 and checkIndex
        // becomes (31 + 93) % 128 = 124.
        val step = checkIndex + 31
        val index = step % 128
        flowIndex = index
        val result = this.fieldValue
        checkIndex = (index + 93) % 128
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = flowIndex + 95
            checkIndex = step % 128
            return step % 2 == 0
        }
        if (other !is CaptureField) {
            return false
        }
        if (this.fieldType != other.fieldType) {
            val step = checkIndex + 31
            val index = step % 128
            flowIndex = index
            val next = index + 95
            checkIndex = next % 128
            if (next % 2 == 0) {
                return false
            }
            throw NullPointerException()
        }
        // Reached only when the types match, so equality comes down to the string value alone.
        return this.fieldValue == other.fieldValue
    }

    override fun hashCode(): Int {
        val step = checkIndex + 83
        flowIndex = step % 128
        val result = if (step % 2 != 0) {
            // On an odd step the usual 31-based mix of the two hashes is used.
            fieldType.hashCode() * 31 + fieldValue.hashCode()
        } else {
            fieldType.hashCode() * 8 / fieldValue.hashCode()
        }
        val next = flowIndex + 59
        checkIndex = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun getType(): CaptureFieldType {
        val step = checkIndex + 17
        flowIndex = step % 128
        if (step % 2 != 0) {
            return this.fieldType
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The sign of the timeout is folded into -1, 0 or 1 and passed to decrypt as its length
        // argument.
        val firstLength = if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
        val firstOut = arrayOfNulls<Any>(1)
        decrypt("", firstLength, firstOut)
        val firstPart = (firstOut[0] as String).intern()
        val typeText = this.fieldType.toString()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of the fraction is mapped to -1, 0 or 1 and shifted up by one, giving 0, 1 or
        // 2.
        val secondLength = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 1
        val secondOut = arrayOfNulls<Any>(1)
        decrypt("", secondLength, secondOut)
        // The text reads: the first decoded part, the type, the second decoded part, then the
        // value.
        val result = firstPart + typeText + (secondOut[0] as String).intern() + this.fieldValue + ""
        val step = checkIndex + 101
        flowIndex = step % 128
        if (step % 2 != 0) {
            return result
        }
        26 / 0
        return result
    }


    companion object {
        // Counters driving the opaque branch checks
        private var spareIndex: Int = 0
        private var nextIndex: Int = 1
        /**
         * checkIndex and flowIndex stay within 0 to 127, since both start there and every later
         * write is taken modulo 128.
         */
        private var checkIndex: Int = 0
        private var flowIndex: Int = 1

        // Key of the string cipher
        private var cipherKey: Long = -3309781109562095673L

        /**
         * Read by decode when building method names and set by getEncodedBytes.
         */
        private var encodedBytes: ByteArray? = null

        private var seedValue: Int = 0

        // Decodes an obfuscated string char by char; the steps are looked up by reflection
        @JvmStatic
        private fun decrypt(text1: String?, length: Int, out: Array<Any?>) {
            val chars = text1?.toCharArray()
            val cursor = CipherState()
            // The key is xored with a fixed constant before permute sees it, together with the
            // chars and the length.
            val result = SymbolPermutation.permute(cipherKey xor 0x20cfb2083ae7f17cL, chars, length)
            // Positions 0 to 3 form a prefix. Each later char is xored with the prefix char at
            // position % 4, so position 9 mixes with result[1]. Only chars from index 4 on reach
            // the output.
            cursor.position = 4
            while (cursor.position < result.size) {
                spareIndex = (nextIndex + 93) % 128
                val position = cursor.position
                cursor.offset = position - 4
                val offset = position - 4
                val mixed = (result[position].code xor result[position % 4].code).toLong()
                val offsetLong = offset.toLong()
                val key = cipherKey
                val values = ReflectionCache.values
                val decoded = try {
                    // The Method is looked up once per key; later calls reuse the one stored in
                    // ReflectionCache.values.
                    var method = values[-1163533244]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1975 - TextUtils.indexOf("", '0'),
                            View.getDefaultSize(0, 0) + 35,
                            (View.resolveSize(0, 0) + 58425).toChar()
                        ) as Class<*>
                        val b = (seedValue - 3).toByte()
                        val b1 = (b + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decode(b.toInt(), b1, (b1 - 1).toByte(), nameOut)
                        val name = nameOut[0] as String
                        val longType = Long::class.javaPrimitiveType
                        // getMethod finds only public methods, and invoke gets a null receiver, so
                        // the target has to be a public static method taking three longs.
                        method = type.getMethod(name, longType, longType, longType)
                        values.put(-1163533244, method)
                    }
                    (method as Method).invoke(null, mixed, offsetLong, key) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so callers see the helper's own exception, or
                    // the wrapper itself when it has no cause.
                    throw e.cause ?: e
                }
                result[position] = decoded
                // Advances the cursor through a reflected helper
                try {
                    // Same lookup-and-cache pattern. The helper gets the cursor twice and is the
                    // only step that can raise position, so the loop ends only if it does.
                    var method = values[-831259137]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1259 - TextUtils.indexOf("", "", 0),
                            44 - View.resolveSize(0, 0),
                            (ImageFormat.getBitsPerPixel(0) + 29064).toChar()
                        ) as Class<*>
                        val b = (seedValue - 3).toByte()
                        val b1 = b
                        val nameOut = arrayOfNulls<Any>(1)
                        decode(b.toInt(), b1, b1, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values.put(-831259137, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                nextIndex = (spareIndex + 69) % 128
            }
            // Drops the four prefix chars.
            out[0] = String(result, 4, result.size - 4)
        }

        // Builds a method name from the encoded byte table
        private fun decode(first: Int, ss: Byte, ss2: Byte, out: Array<Any?>) {
            var index = ss2 * 3 + 4
            val source = encodedBytes
            // The output length is 1 - 4 * first; with seedValue 3 the callers pass first as 0,
            // giving one byte.
            val size = 1 - first * 4
            var value = ss * 4 + 102
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // Without a table, the start value and index are taken from the last position instead
            // of from ss.
            if (source == null) {
                value = last + -index
                index++
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                // Each byte after the first is the previous value minus the next table entry, and
                // the bytes are read as ISO-8859-1.
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val current = source!![index]
                index++
                value += -current
            }
        }

        @JvmStatic
        internal fun getEncodedBytes() {
            // Setting 3 makes the callers' seedValue - 3 come out as zero.
            seedValue = 3
            encodedBytes = byteArrayOf()
        }

        /**
         * Runs when the companion is initialized, so the table and the key are in place before any
         * decrypt call.
         */
        init {
            seedValue = 0
            getEncodedBytes()
            spareIndex = 0
            nextIndex = 1
            checkIndex = 0
            flowIndex = 1
            cipherKey = -3309781109562095673L
        }
    }
}
