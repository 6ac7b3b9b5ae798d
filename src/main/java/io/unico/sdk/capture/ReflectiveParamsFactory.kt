/*
 * Builds a CaptureHelperWrapper around the CaptureHelper held by ServiceLocator, and throws
 * NotImplementedError with a decoded suffix when none is registered. The decoder first permutes
 * the input chars with SymbolPermutation under a key derived from decodeKey. It then rewrites each
 * char from position 4 onward through a reflectively loaded helper, mixing it with one of the
 * first four chars. Helper methods are cached in ReflectionCache.values. A second helper receives
 * the shared CipherState and must advance its index for the loop to end. The four leading chars
 * serve only as mixing input and are dropped from the result.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

internal object ReflectiveParamsFactory : () -> CaptureHelperWrapper {
    private val methodNameBytes: ByteArray? = byteArrayOf()
    /**
     * The permutation receives this value XORed with a constant, while the per-char helper
     * receives it unchanged.
     */
    private var decodeKey: Long = -8470767647807130703L

    override fun invoke(): CaptureHelperWrapper = createHelperWrapper()

    /**
     * Callers must register a CaptureHelper first; a null lookup throws instead of falling back.
     */
    fun createHelperWrapper(): CaptureHelperWrapper {
        val klass = CaptureHelper::class
        val instance = ServiceLocator.get(klass)
            ?: run {
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                // The seed is the negated sign of the packed position, so it is -1, 0 or 1.
                val seed = -(if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                val name = klass.simpleName + decodeString("", seed).intern()
                throw NotImplementedError(name)
            }
        // The cast throws ClassCastException if the locator holds another type.
        return CaptureHelperWrapper(instance as CaptureHelper)
    }

    // Decodes an obfuscated string literal; each character is passed through helpers loaded at runtime
    private fun decodeString(encoded: String?, seed: Int): String {
        val chars = encoded?.toCharArray()
        val state = CipherState()
        val decoded = SymbolPermutation.permute(decodeKey xor 0x20cfb2083ae7f17cL, chars, seed)
        state.index = 4
        while (true) {
            val position = state.index
            if (position >= decoded.size) {
                return String(decoded, 4, decoded.size - 4)
            }
            // offset counts from the end of the prefix, for example position 6 gives offset 2.
            state.offset = position - 4
            // position % 4 cycles through the prefix, so position 6 mixes with decoded[2]. The
            // prefix is never rewritten, so it keeps its permuted values.
            val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
            val offset = state.offset.toLong()
            val key = decodeKey
            val values = ReflectionCache.values
            val decodedChar = try {
                var method = values[-1163533244]
                if (method == null) {
                    val classOffset = AndroidCharacter.getMirror('0').code + 1928
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val helperClass = ReflectionCache.loadClass(
                        classOffset,
                        36 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                        (58425 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                    ) as Class<*>
                    val nameByte: Byte = 0
                    // A lengthSeed of 0 makes the name one byte long, so methodNameBytes is never
                    // read.
                    val name = decodeMethodName(nameByte.toShort(), nameByte.toShort(), (nameByte + 1).toByte().toInt())
                    val longType = Long::class.javaPrimitiveType
                    method = helperClass.getMethod(name, longType, longType, longType)
                    values[-1163533244] = method
                }
                (method as Method).invoke(null, mixed, offset, key) as Char
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so the helper's own exception propagates.
                throw e.cause ?: e
            }
            // The char is written back in place; only positions 4 and above change.
            decoded[position] = decodedChar
            // This is the only step that can move state.index, so the loop ends only if the helper
            // advances it.
            try {
                var method = values[-831259137]
                if (method == null) {
                    val classOffset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1259
                    val classLength = TextUtils.indexOf("", '0') + 45
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val helperClass = ReflectionCache.loadClass(
                        classOffset,
                        classLength,
                        ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 29062).toChar()
                    ) as Class<*>
                    val nameByte: Byte = 0
                    val name = decodeMethodName(nameByte.toShort(), nameByte.toShort(), nameByte.toInt())
                    method = helperClass.getMethod(name, Any::class.java, Any::class.java)
                    values[-831259137] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Rebuilds a short method name from the byte table
    private fun decodeMethodName(lengthSeed: Short, indexSeed: Short, valueSeed: Int): String {
        var index = 3 - indexSeed * 2
        val bytes = methodNameBytes
        val length = 1 - lengthSeed * 3
        var value = valueSeed * 4 + 102
        val output = ByteArray(length)
        val last = length - 1
        var position = 0
        if (bytes == null) {
            value = last + -value
        }
        while (true) {
            output[position] = value.toByte()
            val next = position + 1
            // With length 1, this returns on the first pass before any table byte is read.
            if (position == last) {
                return java.lang.String(output, 0).toString()
            }
            index++
            val current = bytes!![index]
            position = next
            value += -current
        }
    }
}
