/*
 * Supplies the SDK component registered with SdkInjector through the Function0 interface, so
 * callers obtain it simply by invoking the object. invoke delegates to resolveManager, which asks
 * SdkInjector for SdkComponentImpl and, when nothing is registered, throws NotImplementedError
 * whose message joins the class's simple name with text built by decodeString. decodeString maps
 * each character through methods found by reflection and cached in ReflectionCache.values, while
 * one CipherState carries the key and position between calls. decodeName supplies the name of the
 * position-advancing method from the stringBytes table.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SdkComponent
import io.unico.sdk.capture.SdkComponentImpl
import io.unico.sdk.capture.SdkInjector
import java.lang.reflect.Method

/**
 * Provides the [SdkComponentImpl] registered in [SdkInjector].
 *
 * Fails with [NotImplementedError] when no instance has been registered.
 */
internal object SdkInjectionProvider : Function0<SdkComponent> {
    private val stringKey: Int = 80
    private val stringBytes: ByteArray? = byteArrayOf()

    /**
     * Combined with a second constant by XOR to form the mask applied to every mixed character
     * value in decodeString.
     */
    private val decodeKey: Long = -5919053430837296054L

    /**
     * Decodes [seed] with the given key through reflective cipher helpers and stores the text in result[0].
     */
    private fun decodeString(seed: String, mingleChar: Int, result: Array<Any?>) {
        val chars = seed.toCharArray()
        // Neither loop increments state.index itself; both rely on the reflectively invoked method
        // to advance it, so the loops end only when that method moves the index past the last
        // character.
        val state = CipherState()
        state.key = mingleChar
        val length = chars.size
        // One long per input character from the first pass; the second pass turns each into a char
        // of the same position in decoded.
        val buffer = LongArray(length)
        state.index = 0
        val decoded = CharArray(length)
        try {
            while (state.index < chars.size) {
                val position = state.index
                val values = ReflectionCache.values
                // Looked up once and stored in the shared cache under a fixed key, so later
                // characters and later calls skip the class load and getMethod.
                var charMethod = values[-811286927]
                if (charMethod == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    charMethod = (ReflectionCache.loadClass(
                        3116 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                        61 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 33776).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    values[-811286927] = charMethod
                }
                // The character code and the same state object are passed in; the result must be a
                // Long or the cast throws.
                val mixed = (charMethod as Method).invoke(null, chars[position].code, state, state) as Long
                buffer[position] = mixed xor (decodeKey xor 0x77e3debc8dcd6632L)

                var indexMethod = values[2103397338]
                if (indexMethod == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val classId = 2247 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                    val classLength = 49 - (KeyEvent.getMaxKeyCode() shr 16)
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        classId,
                        classLength,
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(-1, 0, 0, name)
                    indexMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2103397338] = indexMethod
                }
                (indexMethod as Method).invoke(null, state, state)
            }

            // Resets the shared index so the second pass walks the buffer from the start.
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                // toInt().toChar() keeps only the low 16 bits of each long.
                decoded[position] = buffer[position].toInt().toChar()
                val values = ReflectionCache.values
                var indexMethod = values[2103397338]
                if (indexMethod == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2246,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 49,
                        TextUtils.getOffsetBefore("", 0).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeName(-1, 0, 0, name)
                    indexMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2103397338] = indexMethod
                }
                (indexMethod as Method).invoke(null, state, state)
            }
        } catch (e: Throwable) {
            // Reflective failures are reported by their underlying cause when there is one
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        // Written only after both passes finish, so any exception leaves result[0] unchanged.
        result[0] = String(decoded)
    }

    /**
     * Builds a method name from [stringBytes] and stores it in result[0].
     */
    private fun decodeName(start: Byte, offset: Int, count: Byte, result: Array<Any?>) {
        val table = stringBytes
        var value = 121 - offset * 3
        // The name has count * 3 + 1 bytes, so count 1 gives 4 bytes and count 0 gives a single
        // byte.
        val size = count * 3 + 1
        var position = start + 4
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0
        // Without a table, the starting value is derived from the position and length instead of
        // from offset.
        if (table == null) {
            value = position + -last
        }
        while (true) {
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                // The high-byte constructor with 0 maps each byte to a char in the 0–255 range.
                result[0] = java.lang.String(bytes, 0).toString()
                return
            }
            // Each following byte is the previous value minus the table byte at the advanced
            // position.
            index++
            value += -table!![position]
        }
    }

    /**
     * Looks up the registered instance of [SdkComponentImpl].
     *
     * @return the registered instance of [SdkComponentImpl]
     */
    private fun resolveManager() : SdkComponent {
        // A null result means no instance has been registered for SdkComponentImpl.
        val instance = SdkInjector.resolve(SdkComponentImpl::class)
        if (instance == null) {
            val simpleName = SdkComponentImpl::class.simpleName
            val message = arrayOfNulls<Any?>(1)
            decodeString("", 21563 - View.MeasureSpec.getMode(0), message)
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        // The registered object must really be an SdkComponentImpl, otherwise this cast throws
        // ClassCastException.
        return instance as SdkComponentImpl
    }

    /**
     * Nothing is cached here; each invoke resolves the component again and may throw again.
     */
    override fun invoke(): SdkComponent = resolveManager()
}
