/*
 * CaptureTheme wraps one nullable Long whose equality and hash go by that value alone, while toMap
 * and toString each get a text label from the private decodeInto routine and combine it with the
 * value. decodeInto takes arguments derived from Android system calls, each folded to a small sign
 * or shift result, and calls static helper methods that are found by reflection and cached in
 * ReflectionCache.values under fixed integer keys. It builds the label character by character from
 * the key tables and writes it into a one-element array. decodeName builds the reflected method
 * names from nameBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class CaptureTheme(
    private val value: Long?,
) {

    fun value(): Long? = value

    fun toMap(): Map<String, Any?> {
        // The packed position is only compared with zero, so it moves the seed argument by at most
        // one, to -1, 0 or +1.
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val out = arrayOfNulls<Any>(1)
        decodeInto(
            Gravity.getAbsoluteGravity(0, 0).toByte(),
            (Gravity.getAbsoluteGravity(0, 0) - 109).toShort(),
            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) - 376895432,
            53290595 - Color.red(0),
            -71 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            out
        )
        // The interned label is the single key of the map, and a null value is kept as a null
        // entry.
        return mapOf((out[0] as String).intern() to value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureTheme) return false
        return value == other.value
    }

    /**
     * A null value hashes to 0, which matches equals treating two null values as equal.
     */
    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String {
        // Like the packed position in toMap, the CPU time and minimum volume are only reduced to
        // their sign before they are added to constants.
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val minVolume = AudioTrack.getMinVolume()
        val out = arrayOfNulls<Any>(1)
        decodeInto(
            TextUtils.getCapsMode("", 0, 0).toByte(),
            (TextUtils.indexOf("", '0', 0, 0) + 102).toShort(),
            -376895478 - TextUtils.lastIndexOf("", '0'),
            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 53290599,
            -62 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
            out
        )
        // String concatenation prints a null value as "null", followed by the closing parenthesis.
        return (out[0] as String).intern() + value + ")"
    }

    companion object {
        /**
         * Every seed and table element is XORed with this Long and then narrowed to Int, Short or
         * Byte, so only its low bits affect the results.
         */
        private const val MASK = -0x40e70c3738ccdda6L
        private const val offsetSeed: Int = 1004665799
        private const val lengthSeed: Int = -952950249
        private const val headerSeed: Int = -783951259

        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed: Int = 71
        /**
         * The nullness of keyBytes decides between the byte and short tables: non-null keyBytes
         * sends every read below to the byte table, and keyShorts is read only when keyBytes is
         * null.
         */
        private val keyShorts: ShortArray? = null
        private val keyBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string into out[0]; helper methods are looked up reflectively and cached.
        private fun decodeInto(mask: Byte, addend: Short, seed: Int, offset: Int, lengthCode: Int, out: Array<Any?>) {
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            // The length comes from a cached static helper that takes two ints (lengthCode,
            // lengthSeed); the class is loaded and the method looked up only on the first call and
            // then stored under key 210189728.
            var length: Int = try {
                val values = ReflectionCache.values
                var method = values[210189728]
                if (method == null) {
                    val classCode = 103 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = ReflectionCache.loadClass(
                        classCode,
                        39 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (Process.myPid() shr 22).toChar()
                    ) as Class<*>
                    method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[210189728] = method
                }
                (method as Method).invoke(null, lengthCode, lengthSeed) as Int
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the reflection wrapper, so callers see the helper's
                // own exception.
                throw e.cause ?: e
            }
            // A helper result of -1 means the length is not given directly and must be read from a
            // key table instead.
            val fromKeyTable = length == -1
            if (fromKeyTable) {
                var bytes = keyBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (index in 0 until bytes.size) {
                        val raw = bytes[index]
                        // Each table byte goes through a separate single-int helper, cached under
                        // its own key, and the result fills a fresh array so keyBytes itself is
                        // not overwritten.
                        decoded[index] = try {
                            val values = ReflectionCache.values
                            var method = values[-1125455567]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0') + 1820,
                                    32 - ExpandableListView.getPackedPositionChild(0L),
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                                ) as Class<*>
                                // With nameSeed 71, which is odd, nameStart is 1 and nameCount is
                                // 0, so decodeName writes a one-character name without reading
                                // nameBytes.
                                val nameStart = (nameSeed and 1).toByte()
                                val nameCount = (nameStart - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameStart, nameCount.toInt(), nameCount.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values[-1125455567] = method
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    bytes = decoded
                }
                // On the byte path the helper maps offset to a table index, and the stored byte
                // XOR MASK plus the XORed lengthSeed, narrowed to a byte, becomes the length.
                length = if (bytes != null) {
                    val table = keyBytes
                    val position = try {
                        val values = ReflectionCache.values
                        var method = values[210189728]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                103 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (Process.myTid() shr 22) + 38,
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                            ) as Class<*>
                            method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            values[210189728] = method
                        }
                        (method as Method).invoke(null, offset, offsetSeed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ((table!![position].toLong() xor MASK).toInt().toByte()
                        + (lengthSeed.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    ((keyShorts!![offset + (offsetSeed.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (lengthSeed.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all building, so out[0] becomes an empty string.
            if (length > 0) {
                // The position starts at the far end of the character run and the loop below walks
                // it backward with position--; the table path adds one to this start.
                result.position = offset + length - 2 + (offsetSeed.toLong() xor MASK).toInt() + (if (fromKeyTable) 1 else 0)
                val header = try {
                    val values = ReflectionCache.values
                    var method = values[1462324301]
                    if (method == null) {
                        val classCode = (ViewConfiguration.getFadingEdgeLength() shr 16) + 2856
                        val classPart = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 38
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            classCode,
                            classPart,
                            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 63890).toChar()
                        ) as Class<*>
                        val nameStart = 0.toByte()
                        val nameCount = nameStart
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameStart, nameCount.toInt(), nameCount.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        values[1462324301] = method
                    }
                    (method as Method).invoke(null, result, seed, headerSeed, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (header as StringBuilder).append(result.current)
                // Each character is stored as previous because the next one is computed as an
                // offset from it.
                result.previous = result.current
                var bytes = keyBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (index in 0 until bytes.size) {
                        decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                // useBytes is fixed once, so every character of one string comes from the same
                // table.
                val useBytes = bytes != null
                // The index starts at 1 because the first character was appended above, so the
                // loop adds length minus one more.
                result.index = 1
                while (result.index < length) {
                    if (useBytes) {
                        val next = (keyBytes!![result.position--].toLong() xor MASK).toInt().toByte()
                        // Each character is the previous code plus ((next + addend), narrowed, XOR
                        // mask); for example, previous 65, next + addend 3 and mask 0 give 68.
                        // Because of this running chain, changing the order of reads would shift
                        // every later character.
                        result.current = (result.previous.code + ((next + addend).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val next = (keyShorts!![result.position--].toLong() xor MASK).toInt().toShort()
                        result.current = (result.previous.code + ((next + addend).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.index++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a method name from nameBytes into out[0].
        private fun decodeName(seed: Byte, start: Int, count: Int, out: Array<Any?>) {
            // The first read position is start * 2 + 4, and the running value starts at 69 minus
            // three times the seed.
            var position = start * 2 + 4
            var current = 69 - seed * 3
            val source = nameBytes
            // A count of n gives 2n + 1 characters, for example 3 characters for count 1, so
            // nameBytes is read 2n times.
            val size = count * 2 + 1
            val buffer = ByteArray(size)
            var index = 0
            // When there is no source, the running value is bumped once by the position instead.
            if (source == null) {
                current += position++
            }
            while (true) {
                val next = index + 1
                buffer[index] = current.toByte()
                // The check runs after each byte is written, so the source is never read past the
                // last needed entry.
                if (next == size) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (buffer[it].toInt() and 0xff).toChar() })
                    return
                }
                current += source!![position]
                position++
                index = next
            }
        }
    }
}
