/*
 * Holds the list of flag keys that Gson reads from the "flagListKeys" field. It gives the class
 * value-based equality, hashing and a string form. equals and hashCode look at the list alone, so
 * instances with equal lists match. toString puts text rebuilt by the companion's decode before
 * the list and a ")" after it. decode turns each char of coroutinePrefix into a long through three
 * reflectively loaded helpers cached in ReflectionCache.values, then narrows the longs to chars.
 * decodeName builds the helpers' method names.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import kotlin.math.sign

class FlagListKeys(
    @SerializedName("flagListKeys")
    private val flagKeys: List<String>
) {

    companion object {

        /**
         * Source chars that decode reads from offset onward. It must hold at least offset + length
         * chars.
         */
        private var coroutinePrefix = charArrayOf()
        /**
         * Passed unchanged to the mix helper for every char as an extra key.
         */
        private var disabledStateControllerMap = 901145986519429960L
        /**
         * Byte values that decodeName adds to its running value. A null array takes a one-off
         * adjustment instead.
         */
        private var nameBytes: ByteArray? = byteArrayOf()

        // Failures of reflective calls are rethrown as their cause when one is present.
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        // Rebuilds a string from coroutinePrefix through helpers that are resolved reflectively.
        private fun decode(key: Char, offset: Int, length: Int): String {
            val state = CipherState()
            // The first pass stores each mixed value as a long, and a second pass narrows them all
            // to chars.
            val decoded = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val encoded = coroutinePrefix[offset + index]
                // The widen helper turns the char code into a long. It is resolved once and cached
                // under its own key.
                val widened = unwrapped {
                    val values = ReflectionCache.values
                    var widen = values[-885876667]
                    if (widen == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionCache.loadClass(
                            377 - elapsedRealtimeNanos.sign,
                            (Process.myPid() shr 22) + 36,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 31242).toChar()
                        ) as Class<*>
                        widen = type.getMethod(decodeName(0, 1, 0), Int::class.javaPrimitiveType)
                        values[-885876667] = widen
                    }
                    (widen as Method).invoke(null, encoded.code) as Long
                }
                // The char's position is one of the mix inputs, so the same source char can give
                // different results at different positions.
                val position = state.index.toLong()
                val mixed = unwrapped {
                    val values = ReflectionCache.values
                    var mix = values[1900452394]
                    if (mix == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val type = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 64,
                            39 - Color.green(0),
                            (1 - elapsedCpuTime.sign).toChar()
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        mix = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        values[1900452394] = mix
                    }
                    (mix as Method).invoke(null, widened, position, disabledStateControllerMap, key.code) as Long
                }
                decoded[index] = mixed
                // The advance helper moves state.index on. This function never increments
                // state.index itself, so the loop relies on this call to end.
                unwrapped {
                    val values = ReflectionCache.values
                    var advance = values[-895814892]
                    if (advance == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionCache.loadClass(
                            639 - TextUtils.lastIndexOf("", '0'),
                            45 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (elapsedRealtimeNanos.sign + 12840).toChar()
                        ) as Class<*>
                        advance = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        values[-895814892] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
            }
            val chars = CharArray(length)
            // Resets the index for the second pass, which uses the same advance helper and cache
            // key as the first.
            state.index = 0
            while (state.index < length) {
                val index = state.index
                // Only the low 16 bits of each long survive the conversion to a char.
                chars[index] = decoded[index].toInt().toChar()
                unwrapped {
                    val values = ReflectionCache.values
                    var advance = values[-895814892]
                    if (advance == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.getOffsetBefore("", 0) + 640,
                            45 - View.MeasureSpec.getMode(0),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 12841).toChar()
                        ) as Class<*>
                        advance = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        values[-895814892] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
            }
            return String(chars)
        }

        // Builds a method name from nameBytes; each byte becomes one character.
        private fun decodeName(size: Short, start: Byte, position: Byte): String {
            // Every call in decode passes size 0, so length is 1. The name is then one char whose
            // code is 104 - start * 6: 104 for start 0 and 98 for start 1. nameBytes is not read
            // in that case.
            val length = size * 2 + 1
            val source = nameBytes
            var index = 3 - position * 2
            var value = 104 - start * 6
            val bytes = ByteArray(length)
            // A null source raises the start value by the length. The table is read only when
            // length is above 1.
            if (source == null) {
                value += length
            }
            var written = 0
            while (true) {
                index++
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == length) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // index was already advanced before this read, so reading begins at 4 - position *
                // 2. Each next byte is the previous value plus the table byte.
                value += source!![index]
                written = next
            }
        }

    }

    /**
     * Equality and hashing both use only flagKeys, which keeps them consistent with each other.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is FlagListKeys && flagKeys == other.flagKeys)

    override fun hashCode(): Int = flagKeys.hashCode()

    override fun toString(): String {
        // PointF.length(0, 0) is 0, so the sign term below is 0 and decode is asked for 33 chars.
        // TextUtils.getOffsetBefore("", 0) gives 0, so the chars start at offset 0.
        val length = PointF.length(0.0f, 0.0f)
        // The result is the interned decoded text, then the list's own toString, then a closing
        // parenthesis.
        return StringBuilder()
            .append(
                decode(
                    (24650 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                    TextUtils.getOffsetBefore("", 0),
                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 33
                ).intern()
            )
            .append(flagKeys)
            .append(")")
            .toString()
    }
}
