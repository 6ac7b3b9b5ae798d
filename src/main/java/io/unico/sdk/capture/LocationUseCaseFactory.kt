/*
 * Builds the location use case on demand: createUseCase() resolves a LocationRepository from
 * ServiceLocator and wraps it in LocationUseCase, or throws NotImplementedError with the type name
 * plus decryptString's text. decryptString makes two passes driven by a shared CipherState's
 * index. The first turns each character into a masked Long through a reflective method. The second
 * narrows those Longs to chars.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal object LocationUseCaseFactory : () -> LocationUseCase {
    /**
     * Used only XORed with a second constant, which gives one fixed mask for every character.
     */
    private const val LONG_KEY = -7767132953574729860L
    private val nameData: ByteArray? = byteArrayOf()
    /**
     * nameSeed - 3 is -1, so every methodName call receives (-1, 0, 0) and yields a one-byte name.
     */
    private val nameSeed = 2

    override fun invoke() = createUseCase()

    fun createUseCase(): LocationUseCase {
        // Looked up on each call, so each new use case wraps whatever repository is registered at
        // that moment.
        val repository =
            ServiceLocator.resolve<LocationRepository>()
                ?: throw NotImplementedError(
                    LocationRepository::class.simpleName + decryptString(
                        "",
                        24169 - (Process.myTid() shr 22)
                    ).intern()
                )
        return LocationUseCase(repository)
    }

    // Decodes an obfuscated string; each character is mapped to a long by a method
    // resolved through ReflectionCache and then unmasked
    private fun decryptString(encoded: String?, key: Int): String {
        val chars = encoded?.toCharArray()
        val state = CipherState()
        // key goes into state before either pass; the per-character method receives state and so
        // can read it there.
        state.key = key
        // encoded must be non-null, and its own length sets the output length.
        val length = chars!!.size
        val decoded = LongArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val i = state.index
            val c = chars[i]
            val values = ReflectionCache.values
            val value = try {
                // Cached under its key after the first lookup; it takes the character code and
                // state twice, and must return a Long.
                var method = values[-811286927]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3115 - (ViewConfiguration.getEdgeSlop() shr 16),
                        61 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 33776).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    values[-811286927] = method
                }
                (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so callers see the underlying exception.
                throw e.cause ?: e
            }
            decoded[i] = value xor (LONG_KEY xor 0x77e3debc8dcd6632L)
            // the resolved method advances state.index
            try {
                // The second pass caches and reads the step method under this same key, so both
                // passes share one resolved method.
                var method = values[2103397338]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2246 - Drawable.resolveOpacity(0, 0),
                        49 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
                        Color.alpha(0).toChar()
                    ) as Class<*>
                    val first = nameSeed - 3
                    method = cls.getMethod(methodName(first, first + 1, first + 1), Any::class.java, Any::class.java)
                    values[2103397338] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val out = CharArray(length)
        // The second pass restarts state.index at zero, so the step method must again advance it
        // through every index.
        state.index = 0
        while (state.index < chars.size) {
            val i = state.index
            // toInt and then toChar keep only the low 16 bits: 0x10041 becomes 0x0041.
            out[i] = decoded[i].toInt().toChar()
            try {
                val values = ReflectionCache.values
                var method = values[2103397338]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionGroup(0L) + 2246,
                        49 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (ViewConfiguration.getTouchSlop() shr 8).toChar()
                    ) as Class<*>
                    val first = nameSeed - 3
                    method = cls.getMethod(methodName(first, first + 1, first + 1), Any::class.java, Any::class.java)
                    values[2103397338] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(out)
    }

    // Builds a reflective method name from nameData
    private fun methodName(offset: Int, size: Int, seed: Int): String {
        // Only size 0 is passed, so the length is 1 and the name is the single byte seed * 3 +
        // 121. Longer names subtract nameData[offset + 5] onward from the running value.
        var pos = offset + 4
        var value = seed * 3 + 121
        val data = nameData
        val length = size * 2 + 1
        val out = ByteArray(length)
        var i = -1
        val last = length - 1
        if (data == null) {
            i = -1
            value = -last + value
        }
        while (true) {
            pos++
            i++
            out[i] = value.toByte()
            if (i == last) {
                return java.lang.String(out, 0).toString()
            }
            value = -data!![pos] + value
        }
    }
}
