/*
 * Supplies a CaptureService through a zero-argument function: invoke calls createService, which
 * looks up CaptureDependency in ServiceLocator by its Kotlin class and wraps it in
 * CaptureServiceImpl. When nothing is registered, the error message is the class's simple name
 * plus text from decryptString, and the call throws NotImplementedError. decryptString walks the
 * input with a Geolocation cursor that holds the key and index. It maps each char through one
 * reflected method and advances the cursor through another, whose name decodeBytes rebuilds from
 * encodedBytes. The init block must set encodedBytes, the counters and seedValue before invoke
 * runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal object CaptureServiceFactory : Lambda<Any>(0), Function0<Any> {

    private var decodeOffset = 0

    // Decodes an obfuscated string with the given key; the result is stored in result[0].
    private fun decryptString(encoded: String, key: Int, result: Array<Any?>) {
        // sequenceIndex is recomputed from sequenceBase at each step; the branch choice below
        // reads sequenceBase, not this field.
        sequenceIndex = (sequenceBase + 103) % 128
        val input = encoded.toCharArray()
        // Geolocation is the mutable cursor shared with the reflected methods; they receive it as
        // arguments and read or move its key and index.
        val geolocation = Geolocation()
        geolocation.key = key
        val length = input.size
        val codes = LongArray(length)
        geolocation.index = 0
        // Nothing here increments geolocation.index, so the loop ends only when the reflected
        // advance call moves it past the input.
        while (true) {
            val pos = geolocation.index
            if (pos >= input.size) {
                break
            }
            sequenceIndex = (sequenceBase + 59) % 128
            val c = input[pos]
            val values = ReflectionCache.values
            val longValue: Long
            try {
                var method = values[-811286927]
                if (method == null) {
                    method = (ReflectionCache.loadClass(3115 - (KeyEvent.getMaxKeyCode() shr 16), Color.blue(0) + 61,
                        (33776 - (Process.myTid() shr 22)).toChar()) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    values[-811286927] = method
                }
                // Takes the char code and the cursor twice and returns a Long; the Method is
                // cached under one key after the first lookup.
                longValue = (method as Method).invoke(null, c.code, geolocation, geolocation) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each code is the reflected result xored with a mask built from seedValue, so
            // seedValue must be set by init before any call.
            codes[pos] = longValue xor (seedValue xor 0x77e3debc8dcd6632L)
            try {
                var method = values[2103397338]
                if (method == null) {
                    val first = 2246 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val cls = ReflectionCache.loadClass(first,
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 48,
                        (KeyEvent.getMaxKeyCode() shr 16).toChar()) as Class<*>
                    // The same derived byte b is passed as all three decodeBytes parameters, so it
                    // alone fixes the name's length and starting point.
                    val b = (encodedBytes!![2] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b.toShort(), b.toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2103397338] = method
                }
                (method as Method).invoke(null, geolocation, geolocation)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The second pass resets the cursor to 0 and keeps the low 16 bits of each code as one
        // output char.
        val output = CharArray(length)
        geolocation.index = 0
        while (true) {
            val pos = geolocation.index
            if (pos >= input.size) {
                break
            }
            // sequenceBase is 0 after init and is not changed here, so counter is 63, which is
            // odd, and the branch at the bottom of the loop runs.
            val counter = sequenceBase + 63
            sequenceIndex = counter % 128
            output[pos] = codes[pos].toInt().toChar()
            if (counter % 2 == 0) {
                try {
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val first = 2246 - View.MeasureSpec.getMode(0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.loadClass(first,
                            50 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()) as Class<*>
                        val b = (encodedBytes!![2] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b.toShort(), b.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, geolocation, geolocation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                99 / 0
                continue
            }
            // Both branches share one cache key, so whichever runs first fills the cache and the
            // class-lookup arguments are not evaluated again.
            try {
                val values = ReflectionCache.values
                var method = values[2103397338]
                if (method == null) {
                    val cls = ReflectionCache.loadClass((ViewConfiguration.getTouchSlop() shr 8) + 2246,
                        49 - (Process.myPid() shr 22), KeyEvent.getDeadChar(0, 0).toChar()) as Class<*>
                    val b = (encodedBytes!![2] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b.toShort(), b.toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2103397338] = method
                }
                (method as Method).invoke(null, geolocation, geolocation)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        result[0] = String(output)
    }

    private var seedValue = 0L
    /**
     * After init primaryState is 126, so secondaryState becomes 13 and counter 64, which is even,
     * so the service is returned. counter always equals primaryState + 66 modulo 128, and
     * primaryState stays even, so every call returns.
     */
    override fun invoke(): Any {
        secondaryState = (primaryState + 15) % 128
        val service = createService()
        val counter = secondaryState + 51
        primaryState = counter % 128
        if (counter % 2 == 0) {
            return service
        }
        throw NullPointerException()
    }

    private var encodedBytes: ByteArray? = null

    /**
     * The KClass from Reflection.getOrCreateKotlinClass is used both for the locator lookup and
     * for the simple name in the failure message.
     */
    fun createService(): CaptureService {
        val located = ServiceLocator.get(Reflection.getOrCreateKotlinClass(CaptureDependency::class.java))
        if (located != null) {
            return CaptureServiceImpl(located as CaptureDependency)
        }
        val simpleName = Reflection.getOrCreateKotlinClass(CaptureDependency::class.java).simpleName
        // The key is a framework value subtracted from a fixed base, and decryptString stores it
        // on the cursor.
        val key = 17921 - View.MeasureSpec.getSize(0)
        val result = arrayOfNulls<Any>(1)
        decryptString("", key, result)
        val message = simpleName + (result[0] as String).intern()
        throw NotImplementedError(message)
    }

    // Counters driving the obfuscated control flow
    private var primaryState = 0
    private var secondaryState = 0
    private var sequenceIndex = 0
    private var sequenceBase = 0

    /**
     * Writes 1 - count * 2 bytes, starting from base * 2 + 121, reading source from 4 - offset *
     * 4. With all three set to -1, that gives three bytes: 119, then plus source[8], then plus
     * source[9].
     */
    private fun decodeBytes(offset: Int, count: Short, base: Int, result: Array<Any?>) {
        var sum = base * 2 + 121
        var sourceIndex = 4 - offset * 4
        val terms = 1 - count * 2
        val source = encodedBytes
        val bytes = ByteArray(terms)
        var targetIndex: Int

        // With a null source, sum and sourceIndex shift first. A one-byte name returns before any
        // source read, so the null source is never indexed in that case.
        if (source == null) {
            val next = sourceIndex + 1
            targetIndex = 0
            sum = sourceIndex + sum
            sourceIndex = next
        } else {
            targetIndex = 0
        }

        while (true) {
            val next = targetIndex + 1
            bytes[targetIndex] = sum.toByte()
            if (next == terms) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = source!![sourceIndex]
            sourceIndex++
            targetIndex = next
            sum += b
        }
    }

    /**
     * initData runs first so encodedBytes exists before any name is rebuilt. The last line leaves
     * primaryState at (1 + 125) % 128 = 126, the starting value invoke's parity depends on.
     */
    init {
        initData()
        sequenceBase = 0
        sequenceIndex = 1
        primaryState = 0
        secondaryState = 1

        seedValue = -3536690209541506770L

        primaryState = (secondaryState + 125) % 128
    }

    /**
     * Sets encodedBytes, which decodeBytes and the name-byte lookups in decryptString read.
     */
    private fun initData() {
        encodedBytes = ByteArray(0)
        decodeOffset = 60
    }
}
