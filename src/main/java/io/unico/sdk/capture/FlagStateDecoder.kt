/*
 * Turns an event into a FlagState by reading a Boolean from the KeyProvider it is given. decode
 * casts the event to Boolean? and passes it to decryptRequestOfSession, which wraps the value
 * fetched from cipher in a FlagState. When fetching fails, the error is rethrown as a plain
 * Exception whose message joins text built by decodeString to the original exception. decodeString
 * runs a permuted char buffer through two reflectively loaded helpers cached in
 * ReflectionCache.values. The companion counters are shared by all instances and updated on every
 * call.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

/**
 * Implements Decoder over a KeyProvider whose fetch() result must be a Boolean or null.
 */
class FlagStateDecoder(private val cipher: KeyProvider) : Decoder {

    override fun decode(event: Any?): Any {
        // callState and callCounter are companion state shared by every instance. They change on
        // each call but do not affect the returned value.
        val i = callState + 17
        callCounter = i % 128
        // The unchecked cast throws ClassCastException for a non-null event that is not a Boolean.
        // A null event passes through.
        val result = decryptRequestOfSession(event as Boolean?)
        val i2 = callState + 21
        callCounter = i2 % 128
        return result
    }

    private fun decryptRequestOfSession(requestData: Boolean?): FlagState {
        val result: FlagState
        try {
            // The flag value comes from cipher.fetch(). A fetched value other than a Boolean or
            // null fails the cast and lands in the catch below.
            val value = cipher.fetch() as Boolean?
            result = FlagState(value)
        } catch (e: Exception) {
            val seedA = ViewConfiguration.getDoubleTapTimeout() shr 16
            val out = arrayOfNulls<Any>(1)
            decodeString("", seedA, out)
            // The new Exception carries only a message: the decoded prefix joined to e's toString.
            // e is not attached as its cause.
            throw Exception((out[0] as String).intern() + e)
        }
        val i = callState + 65
        callCounter = i % 128
        return result
    }

    companion object {
        private var keyBase: Int = 0x40
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Key for decodeString. It is XORed with a constant for the permutation and passed
         * unchanged to the per-char helper.
         */
        private var seed: Long = -7206118391850433258L
        /**
         * Parity counters read and updated by decodeString. stateB only records the last computed
         * value.
         */
        private var stateA: Int = 1
        private var stateB: Int = 0
        private var callState: Int = 1
        private var callCounter: Int = 0

        private fun decodeBytes(
            offsetA: Short,
            offsetB: Short,
            offsetC: Byte,
            out: Array<Any?>
        ) {
            // Both callers pass offsetA 0, so length is 1 and the loop returns after writing the
            // starting value. That value is 106 for offsetB 1 and 102 for offsetB 0, and keyBytes
            // is not read in either case.
            val length = 1 - offsetA * 3
            var value = offsetB * 4 + 102
            var pos = offsetC + 4
            val bs = keyBytes
            val res = ByteArray(length)
            val limit = length - 1
            // With a null table, value is reset to pos minus (length - 1).
            if (bs == null) {
                value = -limit + pos
            }
            var count = 0
            while (true) {
                res[count] = value.toByte()
                if (count == limit) {
                    // ISO-8859-1 maps each byte to one char with the same code.
                    out[0] = String(res, Charsets.ISO_8859_1)
                    return
                }
                pos++
                val next = bs!![pos]
                count++
                value = -next + value
            }
        }

        private fun decodeString(input: String?, seedA: Int, out: Array<Any?>) {
            // With stateA at its first value of 1, i1 is 126, which is even, so no
            // NullPointerException is thrown. For non-null input, i2 then becomes 147, which is
            // odd, so no ArithmeticException either, and stateA is left at 147.
            val i1 = stateA + 125
            var i2 = i1 % 128
            stateB = i2
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (input != null) {
                i2 += 21
                stateA = i2 % 128
                chars = input.toCharArray()
                if (i2 % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
            } else {
                chars = null
            }
            val state = CipherState()
            // SymbolPermutation.permute returns the char buffer worked on. Its first four chars
            // act as a repeating key and are not part of the output.
            val bytes = SymbolPermutation.permute(seed xor 0x20CFB2083AE7F17CL, chars, seedA)
            state.index = 4
            // Each character after the first four is unmixed through reflectively resolved methods.
            while (true) {
                val ptr = state.index
                if (ptr >= bytes.size) {
                    break
                }
                state.offset = ptr - 4
                // Each char is XORed with the key char at ptr % 4. The helper then takes that
                // value, the output position ptr - 4 and seed.
                val k1 = (bytes[ptr].code xor bytes[ptr % 4].code).toLong()
                val k2 = (ptr - 4).toLong()
                val keyVal = seed
                val values = ReflectionCache.values
                val decoded = try {
                    // Resolved once by reflection and cached under this key in
                    // ReflectionCache.values. Its method name comes from decodeBytes.
                    var method = values.get(-1163533244)
                    if (method == null) {
                        val classId = TextUtils.indexOf("", "", 0, 0) + 1976
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            36 - elapsed.compareTo(0L),
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 58425).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toShort(), (-b1).toByte(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        values.put(-1163533244, method)
                    }
                    (method as Method).invoke(null, k1, k2, keyVal) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the method's own error, so the cause is rethrown when
                    // there is one.
                    throw e.cause ?: e
                }
                bytes[ptr] = decoded
                // The second helper advances state.index. This loop never increments it itself, so
                // it relies on this call to end.
                try {
                    var method = values.get(-831259137)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1259 - (ViewConfiguration.getTouchSlop() shr 8),
                            View.resolveSize(0, 0) + 44,
                            (KeyEvent.keyCodeFromString("") + 29063).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toShort(), (b1 - 1).toByte(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-831259137, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps everything after the four key chars.
            val result = String(bytes, 4, bytes.size - 4)
            // Updates the shared counter only; the result already built is unaffected.
            val i3 = stateA + 63
            stateB = i3 % 128
            out[0] = result
        }
    }

}
