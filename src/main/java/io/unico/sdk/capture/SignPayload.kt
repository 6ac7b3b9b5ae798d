/*
 * Holds the capture config, sign data and optional liveness data as a value type that Gson maps to
 * fixed JSON keys, with equality and hashing over all three fields. The companion's decode builds
 * the text labels used by toString. It remaps each char of charTable through reflectively loaded
 * methods, slices a window out of the result, transforms it char by char, then optionally rotates,
 * reverses and shifts it. Each reflected Method is looked up once and cached in the shared
 * ReflectionCache.values map under a fixed integer key. decodeName builds those methods' names
 * from nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import io.unico.sdk.capture.SessionInfo as LivenessData
import java.lang.reflect.Method
import kotlin.math.sign

class SignPayload(
    @SerializedName(value = "currentCfg")
    val currentCfg: CaptureConfig,
    @SerializedName(value = "signData")
    val signData: SignData,
    @SerializedName(value = "livenessData")
    val livenessData: LivenessData?,
) {
    /**
     * Two payloads are equal only when config, sign data and liveness data all compare equal; two
     * null liveness values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignPayload) return false
        if (currentCfg != other.currentCfg) return false
        if (signData != other.signData) return false
        if (livenessData != other.livenessData) return false
        return true
    }

    /**
     * Combines the field hashes with the usual 31 multiplier, using 0 for a null livenessData so
     * equal payloads always hash alike.
     */
    override fun hashCode(): Int {
        var result = currentCfg.hashCode()
        result = 31 * result + signData.hashCode()
        result = 31 * result + (livenessData?.hashCode() ?: 0)
        return result
    }

    /**
     * Interleaves three decoded labels with the field strings; a null livenessData is concatenated
     * as the text null.
     */
    override fun toString(): String {
        val prefix = decode("", intArrayOf(), false).intern()
        val configText = currentCfg.toString()
        val signLabel = decode("", intArrayOf(), false).intern()
        val signText = signData.toString()
        return prefix + configText + signLabel + signText + decode("", intArrayOf(), false).intern() + livenessData + ""
    }

    companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        private val charTable: CharArray? = charArrayOf()

        // Reflection failures surface as their underlying cause when there is one.
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps whatever the target throws in InvocationTargetException, so
                // rethrowing its cause exposes the real exception to callers.
                throw e.cause ?: e
            }

        /**
         * params holds offset, length, shift and rotation in that order; encoded supplies one flag
         * byte per output position, and reverse enables the reversal step.
         */
        private fun decode(encoded: String?, params: IntArray, reverse: Boolean): String {
            val bytes = encoded?.toByteArray(charset(""))
            val cursor = CipherState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var chars = charTable
            // When charTable is present, each char is remapped through a cached reflective
            // single-int method before the window is sliced out.
            if (chars != null) {
                val mapped = CharArray(chars.size)
                for (i in chars.indices) {
                    val c = chars[i]
                    mapped[i] = unwrapped {
                        val values = ReflectionCache.values
                        // Lookup happens only on the first call; later calls reuse the Method
                        // stored under this key in the shared cache.
                        var method = values[183929420]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                1049 - globalActionKeyTimeout.sign,
                                TextUtils.lastIndexOf("", '0') + 61,
                                (TextUtils.getOffsetAfter("", 0) + 7349).toChar()
                            ) as Class<*>
                            method = owner.getMethod(decodeName(0, 0, 0), Int::class.java)
                            values[183929420] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    }
                }
                chars = mapped
            }
            var buffer = CharArray(length)
            // Copies chars[offset until offset + length] into the working buffer.
            System.arraycopy(chars, offset, buffer, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                // previous starts at NUL and then carries the last decoded char, so each output
                // char depends on the one before it.
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        buffer = decoded
                        break
                    }
                    val current = buffer[index]
                    // The flag byte at this position picks the transform: a byte equal to 1 uses
                    // the second cached method, and any other value uses the first.
                    if (bytes[index].toInt() != 1) {
                        decoded[index] = unwrapped {
                            val values = ReflectionCache.values
                            var method = values[1583391445]
                            if (method == null) {
                                val first = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2970
                                val second = 43 - TextUtils.indexOf("", "", 0)
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    (1 - elapsedRealtimeNanos.sign).toChar()
                                ) as Class<*>
                                method = owner.getMethod(decodeName(0, 0, 2), Int::class.java, Int::class.java)
                                values[1583391445] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        decoded[index] = unwrapped {
                            val values = ReflectionCache.values
                            var method = values[-1886657437]
                            if (method == null) {
                                val first = 963 - TextUtils.indexOf("", "", 0, 0)
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    first,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 43,
                                    (Color.rgb(0, 0, 0) + 16777216).toChar()
                                ) as Class<*>
                                method = owner.getMethod(decodeName(0, 0, 1), Int::class.java, Int::class.java)
                                values[-1886657437] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // Read after the write so the next iteration chains from the char just
                    // produced.
                    previous = decoded[cursor.index]
                    // advances the cursor
                    unwrapped {
                        val values = ReflectionCache.values
                        var method = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                140 - Process.getGidForName(""),
                                34 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
            }
            // Rotates left by rotation places: with length 5, rotation 2 and abcde, split is 3, so
            // ab lands at positions 3 and 4, cde fills 0 to 2, and the result is cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(buffer, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, buffer, split, rotation)
                System.arraycopy(copy, rotation, buffer, 0, split)
            }
            if (reverse) {
                // Writes the buffer back to front into a fresh array, for example abc becomes cba.
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    reversed[index] = buffer[length - index - 1]
                    cursor.index = index + 1
                }
                buffer = reversed
            }
            // Lowers every char code by the shift, so d with shift 3 becomes a.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    buffer[index] = (buffer[index].code - params[2]).toChar()
                    cursor.index = index + 1
                }
            }
            return String(buffer)
        }

        /**
         * Produces seed * 3 + 1 chars; the first has code 110 - adjust, and each later one adds
         * the nameTable entry at position, which starts at start * 2 + 4.
         */
        private fun decodeName(seed: Int, start: Byte, adjust: Short): String {
            val size = seed * 3 + 1
            var value = 110 - adjust
            val table = nameTable
            var position = start * 2 + 4
            val out = ByteArray(size)
            var index = -1
            val last = size - 1
            // With no table, the starting position is folded into the first value and position
            // moves one step ahead.
            if (table == null) {
                value = position++ + value
            }
            while (true) {
                index++
                out[index] = value.toByte()
                // For seed 0 the loop returns right after the first byte, so nameTable is never
                // indexed.
                if (index == last) {
                    // each byte becomes one char with a zero high byte
                    return String(out, Charsets.ISO_8859_1)
                }
                value += table!![position]
                position++
            }
        }
    }
}
