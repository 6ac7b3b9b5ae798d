/*
 * Builds the capture's DefaultCaptureDataSource from the CaptureClient and CaptureSettings held in
 * ServiceLocator, and fails with NotImplementedError when either is absent. The error text is the
 * missing class's simple name followed by a suffix from decode. decode permutes its input through
 * SymbolPermutation, then rewrites each char past the first four by calling helpers found by
 * reflection. Their Method objects are stored in ReflectionCache.values under fixed int keys, so
 * class loading and lookup run once per key, and methodName supplies their names from nameTable.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.internal.SymbolPermutation

internal object CaptureDataSourceFactory : () -> CaptureDataSource {
    private val key: Long = -4794798827575309800L

    private val nameTable: ByteArray? = byteArrayOf()

    override fun invoke(): CaptureDataSource {
        // The client is checked first, so when both are missing the error names CaptureClient; the
        // decoded suffix is interned.
        val system = ServiceLocator.get(CaptureClient::class) ?: throw NotImplementedError(CaptureClient::class.simpleName + decode("", signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f))).intern())
        val settings = ServiceLocator.get(CaptureSettings::class) ?: throw NotImplementedError(CaptureSettings::class.simpleName + decode("", TextUtils.lastIndexOf("", '0') + 1).intern())
        return DefaultCaptureDataSource(system, settings)
    }

    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    // Decodes an encoded message fragment through the reflected cipher routines.
    private fun decode(data: String, offset: Int): String {
        val chars = data.toCharArray()
        val state = CipherState()
        // The key is mixed with a constant before permuting; the first four permuted chars serve
        // only as mixing input and are cut from the returned string.
        val result = SymbolPermutation.permute(key xor 0x20cfb2083ae7f17cL, chars, offset)
        state.index = 4
        while (state.index < result.size) {
            val index = state.index
            val position = index - 4
            state.offset = position
            // Each char is XORed with one of the first four chars in a cycle: index 5 uses
            // result[1] and index 8 uses result[0].
            val mixed = (result[index].code xor result[index % 4].code).toLong()
            val decoded = try {
                var method = ReflectionCache.values[-1163533244]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.getCapsMode("", 0, 0) + 1976,
                        (ViewConfiguration.getTapTimeout() shr 16) + 35,
                        (58425 - TextUtils.getCapsMode("", 0, 0)).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 1, 0), Long::class.java, Long::class.java, Long::class.java)
                    ReflectionCache.values[-1163533244] = method
                }
                (method as Method).invoke(null, mixed, position.toLong(), key) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps the helper's exception, so rethrowing the cause surfaces the
                // helper's own error.
                throw e.cause ?: e
            }
            result[index] = decoded
            // Nothing else in the loop changes state.index, so the loop only advances and ends
            // through this call, which gets the same state twice.
            try {
                var method = ReflectionCache.values[-831259137]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1260 - signOf(ViewConfiguration.getScrollFriction()),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 44,
                        (29063 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values[-831259137] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result, 4, result.size - 4)
    }

    /**
     * Builds an ISO-8859-1 name of b*2+1 bytes; with a non-null table the first byte is s*4+102,
     * and each later one is the previous minus the next nameTable byte, read from index 4-i*4.
     * Both calls pass b = 0, so the length is 1 and the start byte is returned before the table is
     * read.
     */
    private fun methodName(i: Int, s: Short, b: Byte): String {
        val start = s * 4 + 102
        val length = b * 2 + 1
        val table = nameTable
        val tableStart = 4 - i * 4
        val out = ByteArray(length)
        var value: Int
        var delta: Int
        var index: Int
        var count: Int
        if (table == null) {
            delta = start
            count = 0
            index = tableStart
            value = tableStart
        } else {
            out[0] = start.toByte()
            count = 1
            if (count == length) {
                return String(out, Charsets.ISO_8859_1)
            }
            delta = table[tableStart].toInt()
            index = tableStart
            value = start
        }
        while (true) {
            index++
            value -= delta
            out[count++] = value.toByte()
            if (count == length) {
                break
            }
            delta = table!![index].toInt()
        }
        return String(out, Charsets.ISO_8859_1)
    }
}
