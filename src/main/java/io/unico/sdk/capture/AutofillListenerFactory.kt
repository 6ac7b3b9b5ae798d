/*
 * Supplies a CaptureComponent on demand: invoking the object calls createListener, which returns
 * the CaptureComponentImpl held by ServiceLocator or, when there is none, throws
 * NotImplementedError with a built message. decryptPayload builds that message one character at a
 * time from byteTable or shortTable, using static helper methods found by reflection. Each such
 * Method is stored in ReflectionCache.values under a numeric key after its first lookup.
 * decodeMethodName supplies the names for some of those lookups from encodedData. Keys and tables
 * are set once in init, while stateA, stateB and the decrypt counters are rewritten on every call
 * and carry over between calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements the no-argument function type, so callers can call the object itself, as in
 * AutofillListenerFactory(), to get a component.
 */
internal object AutofillListenerFactory : () -> CaptureComponent {
    // 0xbf18f3c8c733225a as a signed long
    private const val MASK = -0x40e70c3738ccdda6L

    /**
     * Holds the per-character deltas that decodeMethodName adds after the first output byte.
     */
    private var encodedData: ByteArray? = null
    private var encodedSeed: Int = 0
    private var errorOffset: Int = 0
    private var sessionKey: Int = 0
    private var cameraKey: Int = 0
    private var byteTable: ByteArray? = null
    private var shortTable: ShortArray? = null
    /**
     * These four counters are reduced modulo 128 whenever they are reassigned, so for non-negative
     * inputs they stay in 0..127.
     */
    private var decryptCounter: Int = 0
    private var decryptCounterNext: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * initEncoded has to run before initKeys, and the counters are reset between the two calls.
     */
    init {
        initEncoded()
        decryptCounter = 0
        decryptCounterNext = 1
        stateA = 0
        stateB = 1
        initKeys()
        // stateA is 0 at this point, so stateB ends init at 77.
        val next = stateA + 77
        stateB = next % 128
    }

    private fun initEncoded() {
        encodedData = ByteArray(0)
        encodedSeed = 14
    }

    private fun initKeys() {
        errorOffset = 1798771420
        sessionKey = -952950147
        cameraKey = 1376418593
        byteTable = ByteArray(0)
    }

    /**
     * The counter updates around the call do not affect what is returned; the component comes from
     * createListener alone.
     */
    override fun invoke(): CaptureComponent {
        val before = stateA + 31
        stateB = before % 128
        val component = createListener()
        val after = stateB + 97
        stateA = after % 128
        return component
    }

    /**
     * Returns the registered implementation, or builds a message from the class's simple name plus
     * decoded text and throws.
     */
    fun createListener(): CaptureComponent {
        val start = stateA + 1
        stateB = start % 128
        // A null result skips the cast and goes to the error path below.
        val localClass = ServiceLocator.get(CaptureComponentImpl::class)
        if (localClass != null) {
            var counter = stateB
            val step = counter + 101
            stateA = step % 128
            val component = localClass as CaptureComponentImpl
            counter += 99
            stateA = counter % 128
            if (counter % 2 == 0) {
                return component
            }
            throw NullPointerException()
        }
        val simpleName = CaptureComponentImpl::class.simpleName
        val mask = (Gravity.getAbsoluteGravity(0, 0) - 107).toByte()
        // Color.rgb(0, 0, 0) is opaque black, -16777216, so signal works out to 0.
        val signal = (Color.rgb(0, 0, 0) + 16777216).toShort()
        val threadTime = SystemClock.currentThreadTimeMillis()
        // Reduces the thread time to its sign, -1, 0 or 1, before the constant is added.
        val delta = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1791403684
        val base = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1409011681
        val gap = -12 - TextUtils.indexOf("", '0', 0, 0)
        val destination = arrayOfNulls<Any>(1)
        decryptPayload(mask, signal, delta, base, gap, destination)
        // intern() returns the canonical pooled instance of the decoded text.
        val message = simpleName + (destination[0] as String).intern()
        throw NotImplementedError(message)
    }

    // Decodes an obfuscated string into output[0]
    private fun decryptPayload(ipNumber: Byte, signal: Short, delta: Int, base: Int, gap: Int, output: Array<Any?>) {
        // Carries the read position, the emitted count and the current and previous characters
        // across all decoding steps.
        val buffer = DeviceInfoResult()
        val result = StringBuilder()
        val sessionValue = sessionKey

        // The number of characters to emit comes from a reflected static method called with gap
        // and sessionKey.
        var error = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = sessionValue
            args[0] = gap
            val values = ReflectionCache.values
            // When the cache has no entry, the owning class is loaded and the Method is stored, so
            // later calls skip the lookup.
            var method = values[210189728]
            if (method == null) {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val owner = ReflectionCache.loadClass(
                    103 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 38,
                    Gravity.getAbsoluteGravity(0, 0).toChar()
                ) as Class<*>
                method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                values[210189728] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Rethrows the wrapped cause, so callers see the helper's own exception rather than
            // the reflection wrapper.
            throw e.cause ?: e
        }

        // A result of -1 means the length has to be read from a table instead.
        val flag = error == -1
        if (flag) {
            val source = byteTable
            var bytes = source
            if (source != null) {
                val length = source.size
                val mapped = ByteArray(length)
                // Maps each table byte through a reflected one-argument static method. The mapped
                // array's nullness then picks which table supplies the length.
                for (index in 0 until length) {
                    val value = source[index]
                    val mappedValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val values = ReflectionCache.values
                        var method = values[-1125455567]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                1819 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                33 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 1, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-1125455567] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedValue
                }
                bytes = mapped
            }
            if (bytes != null) {
                val table = byteTable
                val offsetValue = errorOffset
                val position = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = offsetValue
                    args[0] = base
                    val values = ReflectionCache.values
                    var method = values[210189728]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 104,
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 37,
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[210189728] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The length is the unmasked table byte plus the unmasked sessionKey, truncated to
                // a byte, so it falls in -128..127.
                error = ((table!![position].toLong() xor MASK).toInt().toByte() +
                    (sessionKey.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // Works like the byte path, but reads shortTable and truncates the sum to a short.
                error = ((shortTable!![base + (errorOffset.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                    (sessionKey.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }

        // A zero or negative length emits nothing, so output[0] becomes an empty string.
        if (error > 0) {
            val counter = decryptCounterNext + 31
            decryptCounter = counter % 128
            // The read position starts at base + length - 2 + the unmasked errorOffset, with one
            // added when the length came from a table.
            buffer.index = base + error - 2 + (errorOffset.toLong() xor MASK).toInt() + (if (flag) 1 else 0)
            val cameraValue = cameraKey
            // The first character comes from a reflected four-argument method that receives the
            // buffer, delta, cameraKey and the builder. Its return value is cast back to
            // StringBuilder before buffer.current is appended.
            val appended = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = result
                args[2] = cameraValue
                args[1] = delta
                args[0] = buffer
                val values = ReflectionCache.values
                var method = values[1462324301]
                if (method == null) {
                    val fraction = TypedValue.complexToFloat(0)
                    val owner = ReflectionCache.loadClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2856,
                        38 - Color.blue(0),
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 63891).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    val methodName = name[0] as String
                    method = owner.getMethod(
                        methodName,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    values[1462324301] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(buffer.current)
            // Each later character is built from previous, so previous must be set before the loop
            // starts.
            buffer.previous = buffer.current

            val source = byteTable
            var bytes = source
            if (source != null) {
                val length = source.size
                val decoded = ByteArray(length)
                var index = 0
                // The parity of decryptCounter + 3 decides, on each pass, whether a byte is
                // combined with MASK by OR or by XOR.
                while (index < length) {
                    val step = decryptCounter + 3
                    decryptCounterNext = step % 128
                    if (step % 2 == 0) {
                        decoded[index] = (source[index].toLong() or MASK).toInt().toByte()
                        index *= 0
                        continue
                    }
                    decoded[index] = (source[index].toLong() xor MASK).toInt().toByte()
                    index++
                }
                bytes = decoded
            }
            val hasBytes = bytes != null
            // Count starts at 1 because the first character is already appended. For example, a
            // length of 5 gives one reflected character plus four from the loop, five in all.
            buffer.count = 1
            while (buffer.count < error) {
                if (hasBytes) {
                    val step = decryptCounter + 71
                    decryptCounterNext = step % 128
                    val next: Char
                    if (step % 2 == 0) {
                        val table = byteTable
                        val position = buffer.index
                        buffer.index = position shr 0
                        val value = (table!![position] / -4676720169363234214L).toInt().toByte()
                        next = (buffer.previous.code shl ((value + signal).toByte().toInt() xor ipNumber.toInt())).toChar()
                    } else {
                        // Reads at the current index, then moves it one step back, so the table is
                        // walked backwards. The new character is previous + ((unmasked byte +
                        // signal) as a byte, XOR ipNumber).
                        val value = (byteTable!![buffer.index--].toLong() xor MASK).toInt().toByte()
                        next = (buffer.previous.code + ((value + signal).toByte().toInt() xor ipNumber.toInt())).toChar()
                    }
                    buffer.current = next
                } else {
                    // The short table is walked backwards in the same way, with the sum truncated
                    // to a short instead of a byte.
                    val value = (shortTable!![buffer.index--].toLong() xor MASK).toInt().toShort()
                    buffer.current = (buffer.previous.code + ((value + signal).toShort().toInt() xor ipNumber.toInt())).toChar()
                    val step = decryptCounterNext + 23
                    decryptCounter = step % 128
                }
                result.append(buffer.current)
                buffer.previous = buffer.current
                buffer.count++
            }
        }
        // The result is returned through the one-slot array, which the caller reads as
        // destination[0].
        output[0] = result.toString()
    }

    // Builds a reflective method name from encodedData into output[0]
    private fun decodeMethodName(seed: Int, lengthFactor: Byte, start: Byte, output: Array<Any?>) {
        // With lengthFactor 0, as in both calls above, the length is 1, so the loop writes one
        // byte and returns before reading data.
        val length = 1 - lengthFactor * 4
        val data = encodedData
        var dataIndex = 4 - seed * 3
        var value = 69 - start * 3
        val bytes = ByteArray(length)
        val last = length - 1
        var index = 0
        if (data == null) {
            // When data is null, the starting value is replaced by the data index plus the last
            // position, and the index moves forward.
            value = dataIndex++ + last
        }
        while (true) {
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // This String constructor uses the given value as the high byte of each char, so
                // with 0 every byte becomes a char in 0..255.
                output[0] = java.lang.String(bytes, 0)
                return
            }
            val step = data!![dataIndex]
            dataIndex++
            index = next
            value += step
        }
    }
}
