/*
 * Supplies the CaptureComponent held by ServiceRegistry as a zero-argument function object, so
 * callers can simply invoke the provider. invoke delegates to resolveComponent, which returns the
 * registered instance. When none is registered, it builds a message from the type's simple name
 * plus text produced by decryptString and throws NotImplementedError. decryptString and decodeName
 * both read the shared tables and keys that init fills through initDecodeBytes and
 * initDecodeTable, so those must run before either decoder. The stateA to stateD counters are
 * stepped modulo 128 on each call and tested for parity in several places.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Resolves the [CaptureComponent] registered in the [ServiceRegistry].
 */
internal object CaptureComponentProvider : () -> CaptureComponent {
    /**
     * Steps the shared counters around the lookup. stateC stays even, since init leaves it at 14
     * and each later update adds an odd step to odd stateD. So stateD is odd and next is even.
     * Example: on the first call stateD = 14 + 77 = 91, then next = 91 + 99 = 190, which is even,
     * so the component is returned.
     */
    override fun invoke(): CaptureComponent {
        val counter = stateC + 77
        stateD = counter % 128
        val component = resolveComponent()
        val next = stateD + 99
        stateC = next % 128
        if (next % 2 == 0) {
            return component
        }
        throw NullPointerException()
    }

    /**
     * The four state counters are kept in 0..127 by the modulo steps. The remaining fields are the
     * inputs that the decoders read, and init assigns all of them before any method runs.
     */
    private var flagA: Boolean = false
    private var stateB: Int = 0
    private var stateC: Int = 0
    private var stateA: Int = 0
    private var intKey: Int = 0
    private var encodedBytes: ByteArray? = null
    private var charTable: CharArray? = null
    private var flagB: Boolean = false
    private var keyOffset: Int = 0
    private var stateD: Int = 0

    /**
     * The decoder inputs are filled first, then the counters are seeded. keyOffset is reset to 0,
     * but initDecodeBytes immediately sets it to 99. The closing check sees counter = 1 + 13 = 14,
     * which is even.
     */
    init {
        keyOffset = 0
        initDecodeBytes()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initDecodeTable()
        val counter = stateD + 13
        stateC = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Prepares the byte source for decodeName. keyOffset later seeds the second reflective lookup
     * in decryptString: 99 and 5 gives 1.
     */
    private fun initDecodeBytes() {
        encodedBytes = ByteArray(0)
        keyOffset = 99
    }

    /**
     * Sets the character table, the key and the two mode flags that decryptString branches on.
     * With flagB true, the byte-array branch is the one that runs and returns.
     */
    private fun initDecodeTable() {
        charTable = CharArray(0)
        intKey = 91495448
        flagA = true
        flagB = true
    }

    /**
     * Returns the registry's instance cast to CaptureComponent. Only when the registry has none
     * does control fall through to the error path.
     */
    fun resolveComponent(): CaptureComponent {
        val counter = stateD + 7
        stateC = counter % 128
        val component = ServiceRegistry.resolve(CaptureComponent::class)
        if (component != null) {
            val next = stateD + 105
            stateC = next % 128
            return component as CaptureComponent
        }
        val simpleName = CaptureComponent::class.simpleName
        val out = arrayOfNulls<Any>(1)
        // The offset argument is 127 plus the scroll delay shifted right by 16. The decoded text
        // is interned and appended to the type's simple name to form the exception message.
        decryptString((ViewConfiguration.getScrollDefaultDelay() shr 16) + 127, null, null, "", out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Decodes an obfuscated string through the character table and stores it in out[0].
     */
    private fun decryptString(offset: Int, chars: String?, indices: IntArray?, byteSource: String?, out: Array<Any?>) {
        // The three optional inputs select the decoding mode: bytes from byteSource, characters
        // from chars, or the indices array.
        val bytes = if (byteSource != null) (byteSource as java.lang.String).getBytes("") else null
        val source: CharArray?
        if (chars == null) {
            source = null
        } else {
            val counter = stateA + 75
            stateB = counter % 128
            source = chars.toCharArray()
            if (counter % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }
        // cursor carries length and index between the loops below and the reflectively invoked
        // helper.
        val cursor = CipherState()
        var table = charTable
        // Each table character is first mapped through a static int-to-char method found by
        // reflection. That method is cached in ReflectionCache.values under a fixed integer key,
        // so the class load and name decoding happen only once. A failure is rethrown as its cause
        // when it has one, which unwraps InvocationTargetException.
        if (table != null) {
            val size = table.size
            val converted = CharArray(size)
            for (i in 0 until size) {
                val counter = stateB + 117
                stateA = counter % 128
                val c = table[i]
                val mapped: Char
                try {
                    val values = ReflectionCache.values
                    var method = values[-1704588320]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 1347,
                            36 - TextUtils.getOffsetBefore("", 0),
                            (elapsedCpuTime.compareTo(0L) + 32641).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toShort(), (b1 + 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-1704588320] = method
                    }
                    mapped = (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[i] = mapped
            }
            val counter = stateB + 121
            stateA = counter % 128
            table = converted
        }
        // intKey is likewise passed through a cached reflective static method to get keyValue.
        // Each branch then combines keyValue with the table entries it reads.
        val key = intKey
        val keyValue: Int
        try {
            val values = ReflectionCache.values
            var method = values[-1023055513]
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    2294 - TextUtils.indexOf("", '0'),
                    42 - TextUtils.getCapsMode("", 0, 0),
                    (40272 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                ) as Class<*>
                val b = (keyOffset and 5).toByte()
                val b1 = (-b).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(b.toInt(), b1.toShort(), (b1 + 1).toByte().toInt(), name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                values[-1023055513] = method
            }
            keyValue = (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Byte mode fills result from the front while reading bytes from the back. For length 3,
        // index 0 reads bytes[2]. Each byte, shifted by offset, picks a table entry, and keyValue
        // is subtracted from it.
        if (flagB) {
            cursor.length = bytes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            val counter = stateB + 59
            stateA = counter % 128
            // The loop body never increments cursor.index itself. Progress depends on the
            // reflective helper invoked with the cursor, and the loop ends when index reaches
            // length.
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                length--
                result[index] = table!![bytes[length - index] + offset] - keyValue
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.loadClass(
                            3176 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 52,
                            (currentThreadTimeMillis.compareTo(-1L) - 1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Index mode runs only when flagA is false. It reads indices in reverse, subtracts offset
        // to pick a table entry, and subtracts keyValue.
        if (!flagA) {
            var index = 0
            cursor.length = indices!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.index = index
                index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                length--
                result[index] = table!![indices[length - index] - offset] - keyValue
                index++
            }
        }
        // Character mode reads source in reverse. The parity of stateB + 49 picks between two
        // per-character formulas, and each is followed by the same cached helper call on the
        // cursor.
        cursor.length = source!!.size
        val result = CharArray(cursor.length)
        cursor.index = 0
        val startCounter = stateA + 45
        stateB = startCounter % 128
        while (true) {
            val index = cursor.index
            var length = cursor.length
            if (index >= length) {
                out[0] = String(result)
                return
            }
            val step = stateB + 49
            stateA = step % 128
            if (step % 2 != 0) {
                length += 0
                result[index] = (table!![source[length - index].code * offset].code shr keyValue).toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 3176,
                            53 - globalActionKeyTimeout.compareTo(0L),
                            (elapsedCpuTime.compareTo(0L) - 1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                length--
                result[index] = table!![source[length - index].code - offset] - keyValue
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                            3175 - ImageFormat.getBitsPerPixel(0),
                            52 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (1 - zoomControlsTimeout.compareTo(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Decodes a reflected method name from the encoded bytes and stores it in out[0].
     */
    private fun decodeName(seed: Int, start: Short, size: Int, out: Array<Any?>) {
        // Builds a running value that starts at seed * 4 + 111 and subtracts each next byte of
        // encodedBytes. It writes size * 4 + 1 bytes, which are read back as ISO-8859-1. Example:
        // both calls in decryptString pass size 0, so total is 1. The loop then stores one byte
        // and returns without reading encodedBytes.
        var value = seed * 4 + 111
        var position = start + 4
        val source = encodedBytes
        val total = size * 4 + 1
        val result = ByteArray(total)
        val last = total - 1
        var index = 0
        // With no byte source, the start value is recomputed from position and last instead of
        // from seed.
        if (source == null) {
            value = position + -last
        }
        while (true) {
            result[index] = value.toByte()
            position++
            val next = index + 1
            // The end check comes after the write, so exactly total bytes are stored. position is
            // advanced before each read, so the first byte read is encodedBytes[start + 5].
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val b = source!![position]
            index = next
            value += -b
        }
    }
}
