/*
 * CaptureRequest wraps one capture string as a request payload, serialized under the "capture"
 * key, and toString prefixes it with a string decoded in the companion. decryptString permutes the
 * literal's characters with a key derived from keyLong, rewrites each character from index 4
 * onward through a method it looks up by reflection and caches, and then drops the first four
 * characters. decodeName builds those method names from encodedBytes, so the companion init must
 * fill that array before any decoding runs. The flag and stack-pointer counters are static, so
 * equals, hashCode and toString on any instance update the same values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

class CaptureRequest(

    @SerializedName("capture")
    private val capture: String,
) : RequestPayload {

    companion object {
        private var encodedBytes: ByteArray = ByteArray(0)
        private var encodedSeed: Int = 141
        private var stackPointerA: Int = 0
        private var stackPointerB: Int = 1
        private var flagA: Int = 0
        private var flagB: Int = 1
        /**
         * keyLong is XORed with a constant before it goes to SymbolPermutation.permute, and it is
         * passed unchanged as the third argument of the per-character helper.
         */
        private var keyLong: kotlin.Long = -7494404241696369098L

        init {
            initEncodedBytes()
        }

        // Decodes an obfuscated string literal; the first four decoded characters are dropped.
        private fun decryptString(text: kotlin.String?, seed: kotlin.Int): kotlin.String {
            // The stack-pointer updates only write static fields, modulo 128, and never feed into
            // the returned string.
            stackPointerA = (stackPointerB + 117) % 128
            val textArray: CharArray? = if (text == null) {
                null
            } else {
                stackPointerB = (stackPointerA + 23) % 128
                text.toCharArray()
            }
            // The shown lines set util.index to 4 and never change it again, so the loop relies on
            // the second reflective call, which receives util, to move the index forward.
            val util = CipherState()
            val decrypted = SymbolPermutation.permute(keyLong xor 0x20cfb2083ae7f17cL, textArray, seed)
            util.index = 4
            while (true) {
                val i = util.index
                if (i >= decrypted.size) {
                    // The first four characters only act as XOR partners; for example, a decrypted
                    // array of size 10 yields a 6-character string.
                    return String(decrypted, 4, decrypted.size - 4)
                }
                stackPointerB = (stackPointerA + 11) % 128
                // The offset is the position inside the kept part, so i = 4 gives 0.
                util.offset = i - 4
                // Each character is XORed with one of the first four characters chosen by i % 4;
                // for example, i = 6 pairs with index 2.
                val mixed = (decrypted[i].code xor decrypted[i % 4].code).toLong()
                val decoded: Char
                try {
                    val args = arrayOf<Any?>(mixed, (i - 4).toLong(), keyLong)
                    // The Method is stored under a fixed key, so its reflective lookup happens
                    // only while that slot is still empty.
                    var method = ReflectionCache.values[-1163533244]
                    if (method == null) {
                        // The helper method is resolved reflectively once and cached.
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 1977,
                            (ViewConfiguration.getTouchSlop() shr 8) + 35,
                            (58425 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>
                        val bytes = encodedBytes
                        val first = (bytes[2] - 1).toByte()
                        val third = (-bytes[2]).toByte()
                        val name = decodeName(first, first, third.toInt())
                        val longType = java.lang.Long.TYPE
                        method = type.getMethod(name, longType, longType, longType)
                        ReflectionCache.values[-1163533244] = method
                    }
                    decoded = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Invoke wraps the helper's exception, so the cause is rethrown when there is
                    // one.
                    throw e.cause ?: e
                }
                decrypted[i] = decoded
                try {
                    val args = arrayOf<Any?>(util, util)
                    var method = ReflectionCache.values[-831259137]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 1260,
                            ExpandableListView.getPackedPositionType(0L) + 44,
                            (android.os.Process.getGidForName("") + 29064).toChar()
                        ) as Class<*>
                        val bytes = encodedBytes
                        val first = bytes[2]
                        val third = (-bytes[2]).toByte()
                        val name = decodeName(first, (first - 1).toByte(), third.toInt())
                        method = type.getMethod(name, Any::class.java, Any::class.java)
                        ReflectionCache.values[-831259137] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                stackPointerA = (stackPointerB + 119) % 128
            }
        }

        // Builds a method name from the running sum of the encoded bytes.
        private fun decodeName(start: Byte, size: Byte, offset: Int): kotlin.String {
            // The first output byte is 106 - 4 * start, and the length is 1 - 4 * size. Each
            // further byte adds the next encodedBytes entry, starting at index offset + 5.
            var value = 106 - start * 4
            val length = 1 - size * 4
            val bytes = encodedBytes
            var index = offset + 4
            val out = ByteArray(length)
            var pos = -1
            val last = length - 1
            if (bytes == null) {
                value += last
                pos = -1
            }
            while (true) {
                pos++
                out[pos] = value.toByte()
                if (pos == last) {
                    // This constructor takes each char's high byte from the second argument, so
                    // with 0 every byte maps to a char from 0 to 255.
                    return java.lang.String(out, 0).toString()
                }
                index++
                value += bytes[index]
            }
        }

        private fun initEncodedBytes() {
            // This resets the fields to the same values as their initializers.
            encodedBytes = ByteArray(0)
            encodedSeed = 141
        }
    }

    override fun equals(other: Any?): Boolean {
        flagA = (flagB + 97) % 128
        if (this === other) {
            return true
        }
        if (other !is CaptureRequest) {
            return false
        }
        if (capture != other.capture) {
            val counter = flagA + 47
            flagB = counter % 128
            return counter % 2 == 0
        }
        return true
    }

    override fun hashCode(): kotlin.Int {
        val counter = flagB + 35
        flagA = counter % 128
        if (counter % 2 == 0) {
            return capture.hashCode()
        }
        capture.hashCode()
        throw NullPointerException()
    }

    override fun toString(): kotlin.String {
        // Color.rgb(0, 0, 0) is the signed int -16777216, so adding 16777216 gives seed 0.
        // intern() returns the canonical instance of the decoded prefix.
        val result = decryptString(
            "",
            Color.rgb(0, 0, 0) + 16777216
        ).intern() + capture + ""
        // This counter update runs after the result is built and does not change it.
        flagB = (flagA + 11) % 128
        return result
    }
}
