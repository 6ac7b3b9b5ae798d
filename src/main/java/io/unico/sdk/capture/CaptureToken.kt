/*
 * Wraps a token string in a value whose equality and hash depend only on that string, while each
 * accessor also updates two counters kept mod 128. toString builds a text prefix at run time
 * through decode, which passes the input chars through two methods fetched by reflection and
 * cached in ReflectionCache.values, with one CipherState holding the key and the current index.
 * methodName supplies the name of the second of those methods from nameData. All counters live in
 * the companion object, so every instance and thread shares them without synchronization.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * A capture token.
 *
 * @property value The string value of this token.
 */
class CaptureToken(private val token: String) {

    /**
     * Returns token unchanged. The second write to counterB decides its value: for example,
     * counterA of 30 gives (30 + 105) % 128 = 7.
     */
    val value: String
        get() {
            val counter = counterA
            counterB = (counter + 93) % 128
            counterB = (counter + 105) % 128
            return token
        }

    override fun toString(): String {
        // Long-press timeouts below 65536 ms shift to 0, which gives a key of 12539.
        val key = 12539 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val out = arrayOfNulls<Any>(1)
        decode("", key, out)
        // The result is the decoded prefix followed by the raw token; the trailing empty string
        // adds nothing.
        val s = (out[0] as String).intern() + token + ""
        val i2 = counterB + 35
        counterA = i2 % 128
        return s
    }

    /**
     * Two tokens are equal only when their strings match. The counter updates have no effect on
     * the result.
     */
    override fun equals(other: Any?): Boolean {
        val i2 = counterA + 95
        counterB = i2 % 128
        if (this === other) {
            counterA = (counterB + 95) % 128
            return true
        }
        if (other !is CaptureToken) {
            return false
        }
        return token == other.token
    }

    /**
     * Uses only token, so the hash stays consistent with equals.
     */
    override fun hashCode(): Int {
        counterA = (counterB + 99) % 128
        val hashCode = token.hashCode()
        counterB = (counterA + 113) % 128
        return hashCode
    }

    companion object {
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var counterA = 0
        private var counterB = 1
        private var decodeKey = 3470498148664223181L
        /**
         * An empty array rather than null, so methodName takes its else branch.
         */
        private val nameData: ByteArray? = ByteArray(0)

        /**
         * Decodes [encoded] with [key] through reflectively loaded helpers and
         * stores the resulting string in `out[0]`.
         */
        private fun decode(encoded: String, key: Int, out: Array<Any?>) {
            val i = decodeCounterB + 33
            decodeCounterA = i % 128
            // Throws when decodeCounterB is even, because adding 33 makes the sum odd. The
            // starting value of 1 gives 34, so the first call passes.
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val decoded = LongArray(length)
            state.index = 0
            val result = CharArray(length)
            try {
                // The loop body never increments state.index, so the loop ends only when the
                // advance call moves it forward.
                while (state.index < chars.size) {
                    val index = state.index
                    decodeCounterA = (decodeCounterB + 53) % 128
                    val c = chars[index]
                    val values = ReflectionCache.values
                    // The method is looked up once under a fixed key and then reused from the
                    // cache on later passes.
                    var transform = values[-811286927]
                    if (transform == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val classId = packedPosition.compareTo(0L) + 3116
                        val nameLength = TextUtils.lastIndexOf("", '0') + 62
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        transform = (ReflectionCache.loadClass(classId, nameLength,
                            (33777 - threadTime.compareTo(-1L)).toChar()) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values[-811286927] = transform
                    }
                    // The transform receives the char code and the shared state, which carries the
                    // key set above.
                    val longValue = (transform as Method).invoke(null, c.code, state, state) as Long
                    // Each transformed value is XORed with a key derived from decodeKey before it
                    // is stored.
                    decoded[index] = longValue xor (decodeKey xor 0x77e3debc8dcd6632L)
                    var advance = values[2103397338]
                    if (advance == null) {
                        val cls = ReflectionCache.loadClass(Color.red(0) + 2246,
                            49 - TextUtils.indexOf("", ""), Color.alpha(0).toChar()) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, nameOut)
                        advance = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // The second pass restarts at index 0 and narrows each stored long to its low 16
                // bits as a char.
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    result[index] = decoded[index].toInt().toChar()
                    val values = ReflectionCache.values
                    var advance = values[2103397338]
                    if (advance == null) {
                        val cls = ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() shr 16) + 2246,
                            Color.blue(0) + 49, View.resolveSize(0, 0).toChar()) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, nameOut)
                        advance = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                    decodeCounterB = (decodeCounterA + 35) % 128
                }
            } catch (e: Throwable) {
                // Reflective calls wrap failures in a cause, so the cause is rethrown to expose
                // the helper's own exception.
                throw e.cause ?: e
            }
            // Each char position is filled by the second pass before the string is built.
            out[0] = String(result)
        }

        /** Builds a method name from [nameData] and stores it in `out[0]`. */
        private fun methodName(b: Byte, i: Int, s: Short, out: Array<Any?>) {
            // Always odd, so b = 0 yields a single-byte name.
            val length = b * 2 + 1
            var position = s * 2 + 4
            val data = nameData
            var current = i * 3 + 121
            val bytes = ByteArray(length)
            var count: Int
            if (data == null) {
                position++
                count = 0
                current = -length + current
            } else {
                count = 0
            }
            // When length is 1, the first byte is written and the method returns before data is
            // indexed, so an empty nameData is never read.
            while (true) {
                val next = count + 1
                bytes[count] = current.toByte()
                if (next == length) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next data byte.
                val delta = data!![position]
                position++
                count = next
                current = -delta + current
            }
        }
    }
}
