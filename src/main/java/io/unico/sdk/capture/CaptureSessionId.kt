/*
 * Wraps a nullable session string as a value object: equality and hash follow the string alone,
 * toMap puts it under one key, and toString prefixes it with a label. Both the key and the label
 * come from decode. decode offsets each encoded char, maps it through a reflectively found method,
 * then optionally rotates and reverses the result. Methods it finds are cached in ReflectionCache
 * under fixed integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureSessionId(private val session: String?) {

    /**
     * The key is decoded on every call; the returned map has exactly one entry, whose value may be
     * null.
     */
    fun toMap(): Map<String, Any?> {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val key = decode(
            8 - TextUtils.indexOf("", ""),
            TextUtils.lastIndexOf("", '0', 0, 0) + 11,
            true,
            "",
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 128
        ).intern()
        return mapOf(key to session)
    }

    override fun toString(): String {
        val prefix = decode(
            compare(Process.getElapsedCpuTime(), 0L) + 13,
            compare(SystemClock.uptimeMillis(), 0L) + 16,
            false,
            "",
            118 - compare(SystemClock.currentThreadTimeMillis(), -1L)
        ).intern()
        // A null session is appended as "null" by string concatenation.
        return prefix + session + ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureSessionId) return false

        if (session != other.session) return false
        return true
    }

    override fun hashCode(): Int {
        // For a null session Kotlin's Any?.hashCode() yields 0, which matches equals, since equals
        // treats two null sessions as equal.
        return session.hashCode()
    }

    companion object {
        private const val CHAR_KEY = -678669882

        private val NAME_TABLE = byteArrayOf()

        /**
         * Returns the sign of value compared with other as -1, 0 or 1 without subtracting, so
         * extreme Long values cannot overflow.
         */
        private fun compare(value: Long, other: Long): Int =
            if (value < other) -1 else if (value == other) 0 else 1

        // Rethrows the cause of a failed reflective call, or the failure itself.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        // Decodes an obfuscated string: shifts each char, maps it through a
        // dynamically loaded method, then optionally rotates and reverses the result.
        private fun decode(shift: Int, length: Int, reverse: Boolean, encoded: String, offset: Int): String {
            // encoded must hold at least length chars, because source[position] is read for every
            // position below length.
            val source = encoded.toCharArray()
            val state = CipherState()
            var result = CharArray(length)
            state.index = 0
            // The loop body never increments state.index; advance passes state to the reflective
            // method, which has to move it forward for the loop to end.
            while (state.index < length) {
                val position = state.index
                state.current = source[position]
                // Each char is first offset by adding offset to its code, so code 5 with offset
                // 128 gives 133, and the result is then passed to transformChar together with
                // CHAR_KEY.
                result[position] = (offset + state.current.code).toChar()
                result[position] = transformChar(result[position])
                advance(state) {
                    ReflectionCache.loadClass(
                        2894 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 39,
                        (6951 - TextUtils.indexOf("", '0')).toChar()
                    )
                }
            }
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // Rotates left by shift: for length 5 and shift 2, "abcde" becomes "cdeab", with
                // the first two chars moving to the end.
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = result[length - position - 1]
                    // Both advance calls share cache key 2137376619, so the class loaded by
                    // whichever lambda runs first is used from then on.
                    advance(state) {
                        ReflectionCache.loadClass(
                            2895 - compare(ViewConfiguration.getZoomControlsTimeout(), 0L),
                            39 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (Color.rgb(0, 0, 0) + 16784168).toChar()
                        )
                    }
                }
                result = reversed
            }
            return String(result)
        }

        private fun transformChar(value: Char): Char = unwrapping {
            // The two-int method is found and cached once under -1726857978; later calls skip the
            // class lookup and only invoke it.
            var method = ReflectionCache.values[-1726857978]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    1503 - compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L),
                    60 - compare(ExpandableListView.getPackedPositionForChild(0, 0), 0L),
                    (12645 - TextUtils.indexOf("", "", 0)).toChar()
                ) as Class<*>
                method = type.getMethod(
                    methodName(0, -1, 1),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                ReflectionCache.values[-1726857978] = method
            }
            (method as Method).invoke(null, value.code, CHAR_KEY) as Char
        }

        private inline fun advance(state: CipherState, loadType: () -> Any) {
            unwrapping {
                var method = ReflectionCache.values[2137376619]
                if (method == null) {
                    method = (loadType() as Class<*>).getMethod(
                        methodName(0, -1, 0),
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.values[2137376619] = method
                }
                (method as Method).invoke(null, state, state)
            }
        }

        /**
         * Builds a name of 1 - lengthSeed * 3 chars. The first char is base * 2 + 112, and each
         * next one subtracts NAME_TABLE[position], with position starting just after start + 4.
         * With lengthSeed 0 the name has one char and the table is not read.
         */
        private fun methodName(lengthSeed: Int, start: Int, base: Int): String {
            var value = base * 2 + 112
            var position = start + 4
            val length = 1 - lengthSeed * 3
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                value -= NAME_TABLE[position]
            }
        }
    }
}
