/*
 * Supplies a CaptureContext as a zero-argument function. invoke delegates to createCaptureContext,
 * which wraps the Context held by ServiceLocator. When no Context is registered, it builds a
 * message and throws NotImplementedError instead. The message suffix comes from decodeString,
 * which fetches two helper methods by reflection through ReflectionCache, names them with
 * decodeName, and caches them in ReflectionCache.values. The singleton's init block must run
 * first, because it fills nameBytes (read by decodeName) and cipherKey (read by decodeString). The
 * integer counters are shared mutable state rewritten on each call, so concurrent callers
 * interleave their updates.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

object CameraStateLambda : Lambda<CaptureContext>(0), Function0<CaptureContext> {
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    private var cipherKey: Int = 0
    private var decodeState: Int = 0
    private var decodeCounter: Int = 0
    private var flowCounter: Int = 0
    private var flowState: Int = 0

    /**
     * With flowCounter set to 0, step is 99, which is odd, so the exception branch is skipped and
     * flowState ends at 99.
     */
    init {
        initNameBytes()
        decodeState = 0
        decodeCounter = 1
        flowCounter = 0
        flowState = 1
        initCipherKey()
        val step = flowCounter + 99
        flowState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Rebuilds an obfuscated string: offsets each char, passes it through a runtime-loaded transform,
    // then rotates the result by [shift] and optionally reverses it.
    private fun decodeString(
        shift: Int,
        length: Int,
        reverse: Boolean,
        source: String?,
        offset: Int,
        out: Array<Any?>
    ) {
        val chars: CharArray?
        if (source != null) {
            // decodeCounter is 1 after init, so step is 92 and even: decodeState becomes 92 and no
            // ArithmeticException is thrown.
            val step = decodeCounter + 91
            decodeState = step % 128
            chars = source.toCharArray()
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        } else {
            chars = null
        }
        val state = UnicoSecuritySDK11()
        var result = CharArray(length)
        state.index = 0
        // The loop never increments state.index itself; progress depends on the reflectively
        // invoked advance method changing it. chars must be non-null and hold at least length
        // entries, or the index access throws.
        while (state.index < length) {
            val position = state.index
            val step = decodeCounter + 69
            decodeState = step % 128
            state.current = chars!![position]
            result[position] = (offset + state.current.code).toChar()
            val shifted = result[position]
            val values = ReflectionCache.values
            result[position] = try {
                // The transform Method is looked up once, named through decodeName with seed 0,
                // and cached under a fixed key; later characters reuse it, passing the offset char
                // and cipherKey.
                var transform = values[-1726857978]
                if (transform == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getTouchSlop() shr 8) + 1502,
                        61 - View.combineMeasuredStates(0, 0),
                        (12644 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    transform = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values[-1726857978] = transform
                }
                (transform as Method).invoke(null, shifted.code, cipherKey) as Char
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the invoked method, so the cause is
                // rethrown when present to surface the original failure.
                throw e.cause ?: e
            }
            try {
                var advance = values[2137376619]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2894,
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 39,
                        (6952 - Color.green(0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2137376619] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift: the first shift chars go to the tail and the rest to the front,
        // so for length 5 and shift 2, abcde becomes cdeab. shift must not exceed length, or
        // arraycopy throws.
        if (shift > 0) {
            val step = decodeCounter + 115
            decodeState = step % 128
            state.rotation = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            // As in the first loop, advancing depends on the same cached reflective method, shared
            // through one cache key.
            while (state.index < length) {
                val position = state.index
                reversed[position] = result[length - position - 1]
                try {
                    val values = ReflectionCache.values
                    var advance = values[2137376619]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 2894,
                            39 - View.getDefaultSize(0, 0),
                            (6952 - View.getDefaultSize(0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        // The function returns Unit, so the string reaches the caller through out[0].
        out[0] = String(result)
    }

    /**
     * Sets the second argument passed to the reflective transform for every character.
     */
    private fun initCipherKey() {
        cipherKey = -678669867
    }

    /**
     * The counter updates around the call leave the result untouched; it is exactly what
     * createCaptureContext returns.
     */
    override fun invoke(): CaptureContext {
        val step = flowState + 119
        flowCounter = step % 128
        val state = createCaptureContext()
        val next = flowCounter + 79
        flowState = next % 128
        return state
    }

    fun createCaptureContext(): CaptureContext {
        // A registered Context is wrapped directly; the lines below run only when ServiceLocator
        // has none.
        val resolved = ServiceLocator.get(Context::class)
        if (resolved != null) {
            return CaptureContext(resolved as Context)
        }
        val simpleName = Context::class.simpleName
        val minVolume = AudioTrack.getMinVolume()
        // shift is 22 minus the sign of the minimum volume: 21 when it is positive, 22 when zero,
        // 23 when negative.
        val shift = 22 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        // For any scroll delay below 65536 the right shift gives 0, so length is 28.
        val length = 28 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val offset = 91 - TextUtils.indexOf("", '0')
        val out = arrayOfNulls<Any>(1)
        decodeString(shift, length, true, "", offset, out)
        // The decoded text is interned and appended to Context's simple name to form the error
        // message.
        val value = simpleName + (out[0] as String).intern()
        throw NotImplementedError(value)
    }

    // Builds a short method name from a seed; with the byte table present only the seed is used.
    private fun decodeName(count: Int, skip: Int, seed: Int, out: Array<Any?>) {
        // With count 0, size is 1 and last is 0, so the loop writes one byte and returns before
        // reading the table. That byte is 114 for seed 0 and 112 for seed 1, the two seeds used by
        // decodeString.
        var value = 114 - seed * 2
        var position = 3 - skip * 2
        val source = nameBytes
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        // A null table would also add position to the start value; init sets nameBytes before any
        // call, so the else branch is taken.
        if (source == null) {
            index = 0
            value = position + value
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            position++
            val next = index + 1
            if (index == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the string length equals size.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = source!![position]
            index = next
            value = b + value
        }
    }

    /**
     * Runs first in init so that nameBytes is non-null before decodeName can be called.
     */
    private fun initNameBytes() {
        nameBytes = ByteArray(0)
        nameSeed = 74
    }
}
