/*
 * Turns encoded input into raw values. decodeBase64 passes a Base64 string to the Nimbus JOSE
 * Base64 type and returns the decoded bytes. decryptChar maps an int code to a Char by calling a
 * static method found through reflection. That Method is loaded and named once, stored in the
 * shared ReflectionCache.values map under a fixed key, and reused on later calls.
 * buildDecodedString supplies the method's name.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewConfiguration
import com.nimbusds.jose.util.Base64
import java.lang.reflect.Method

object DecodeUtils {
    private val emptyBytes: ByteArray = byteArrayOf()
    private const val initialSeed = 168

    @JvmStatic
    fun decodeBase64(value: String): ByteArray {
        val bytes: ByteArray = Base64(value).decode()
        return bytes
    }

    @JvmStatic
    fun decryptChar(code: Int): Char {
        try {
            val values = ReflectionCache.values
            // A cache hit skips class loading and name building, so this key must match the one
            // passed to put below.
            var method = values.get(183929420)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    1048 - View.resolveSize(0, 0),
                    60 - Drawable.resolveOpacity(0, 0),
                    ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 7349).toChar()
                ) as Class<*>
                val first = 0.toByte()
                val second = first
                val name = arrayOfNulls<Any>(1)
                // With both keys zero, length is 1, so the loop writes only the first byte and
                // returns before it reads data.
                buildDecodedString(first, second, second.toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.java)
                values.put(183929420, method)
            }
            return (method as Method).invoke(null, code) as Char
        } catch (e: Throwable) {
            // Reflective invocation wraps failures in InvocationTargetException, so the underlying
            // cause is rethrown when there is one.
            throw e.cause ?: e
        }
    }

    // Builds a reflective method name from the key table and stores it in out[0].
    private fun buildDecodedString(lengthKey: Byte, offsetKey: Byte, valueKey: Int, out: Array<Any?>) {
        // out needs at least one slot. The string stored there has lengthKey*4+1 bytes.
        var offset = 4 - offsetKey * 2
        val data = emptyBytes
        var value = valueKey * 4 + 110
        val length = lengthKey * 4 + 1
        val result = ByteArray(length)
        var pos: Int
        if (data == null) {
            offset++
            pos = 0
            value = length + value
        } else {
            pos = 0
        }
        // Each later byte is the running value plus the next data entry, so the output is a
        // running sum that starts from the seed value.
        while (true) {
            result[pos] = value.toByte()
            if (++pos == length) {
                // each byte maps to one char
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val next = data[offset]
            offset++
            value = next + value
        }
    }
}
