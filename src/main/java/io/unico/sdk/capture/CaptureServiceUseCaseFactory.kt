/*
 * Produces a CaptureUseCase around the CaptureService registered in the service locator, and fails
 * with NotImplementedError when none is registered. The error message is the service's simple
 * class name plus a suffix decoded at run time by decodeString. The per-character transform and
 * index step that decodeString uses are methods looked up reflectively and cached in
 * ReflectionCache by integer key through invokeCached. methodName rebuilds those method names from
 * the delta table.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.NotImplementedError

internal object CaptureServiceUseCaseFactory : () -> CaptureUseCase {
    // Running deltas from which reflective method names are rebuilt
    private val nameBytes: ByteArray = byteArrayOf()

    // Mask applied to every decoded character value
    private val charMask: Long = 4852776589219419256L

    override fun invoke(): CaptureUseCase {
        val useCase = create()
        return useCase
    }

    @org.jetbrains.annotations.NotNull
    fun create(): CaptureUseCase {
        val tag = CaptureService::class
        // A non-null result is cast to CaptureService, so anything else registered under this key
        // fails with ClassCastException rather than reaching the error below.
        val scope = ServiceLocator.resolve(tag)

        if (scope != null) {
            return CaptureUseCase(scope as CaptureService)
        }
        val c = 43691 - (ViewConfiguration.getScrollBarSize() shr 8)
        val format = tag.simpleName + decodeString("", c).intern()
        throw NotImplementedError(format)
    }

    // Decodes a string char by char; the per-char transform and the step come from reflective calls
    private fun decodeString(s: String, key: Int): String {
        val chars = s.toCharArray()
        val state = CipherState()
        state.key = key
        val length = chars.size
        val decodedValues = LongArray(length)

        state.index = 0
        // Neither loop increments state.index itself; the reflective call keyed 2103397338, which
        // receives state, has to advance it or the loop does not end.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            val decoded = invokeCached(-811286927, c.code, state, state) {
                (ReflectionCache.loadClass(
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 3115,
                    KeyEvent.getModifierMetaStateMask().toByte() + 62,
                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 33776).toChar()
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
            } as Long
            // Each decoded long is XORed with charMask combined with a fixed constant; only its
            // low 16 bits survive the later toInt().toChar().
            decodedValues[index] = decoded xor (charMask xor 0x77e3debc8dcd6632L)
            // Both loops use cache key 2103397338, so whichever lookup runs first fixes the method
            // for both, and the other lambda is not run.
            invokeCached(2103397338, state, state) {
                val minVolume = AudioTrack.getMinVolume()
                (ReflectionCache.loadClass(
                    2246 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                    49 - Gravity.getAbsoluteGravity(0, 0),
                    KeyEvent.normalizeMetaState(0).toChar()
                ) as Class<*>).getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
            }
        }

        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = decodedValues[index].toInt().toChar()
            invokeCached(2103397338, state, state) {
                val classIndex = 2246 - Color.alpha(0)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val nanos = SystemClock.elapsedRealtimeNanos()
                (ReflectionCache.loadClass(
                    classIndex,
                    50 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                    (java.lang.Long.signum(nanos) - 1).toChar()
                ) as Class<*>).getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
            }
        }
        return String(result)
    }

    // Rebuilds a method name from the running differences of nameBytes
    private fun methodName(size: Int, start: Int, base: Int): String {
        // The first byte is base * 4 + 121, and each later byte subtracts the next nameBytes
        // entry, starting at index start * 2 + 4; size 0 gives a one-character name and reads no
        // table entry.
        var index = start * 2 + 4
        var value = base * 4 + 121
        val length = size * 3 + 1
        val bytes = ByteArray(length)
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position + 1 == length) {
                break
            }
            val delta = nameBytes[index]
            index++
            position++
            value -= delta
        }
        // Each byte becomes one char with a zero high byte
        return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
    }

    // Looks a method up once through the shared reflection cache and invokes it statically
    private fun invokeCached(cacheKey: Int, vararg args: Any?, lookup: () -> Method): Any? {
        // Each key is resolved once and stored in the shared ReflectionCache.values, so a key
        // reused with a different lookup gets whichever method was stored first.
        try {
            val values = ReflectionCache.values
            var method = values[cacheKey]
            if (method == null) {
                method = lookup()
                values[cacheKey] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Method.invoke wraps failures of the invoked method in InvocationTargetException, so
            // the cause is rethrown instead; a throwable without a cause is rethrown as it is.
            throw e.cause ?: e
        }
    }
}
