/*
 * Resolves the camera delegate from ServiceLocator and, when none is registered, throws
 * NotImplementedError whose message is the delegate type's simple name followed by text built by
 * decode. decode makes two passes over the input characters, sharing one CipherState. The first
 * pass transforms each char through a reflected method into a masked long, and the second narrows
 * each long back to a char. Between positions, advance moves the state on. Reflected Method
 * objects are kept in ReflectionCache.values under fixed integer keys, so later calls reuse them
 * instead of looking them up again.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing the function type lets this object serve directly as a lazy initializer, as
 * CameraSession does.
 */
internal object CameraDelegateLookup : () -> CameraEventService.CameraDelegate {

    private const val KEY_SEED = -5836187647824844153L

    private val NAME_TABLE: ByteArray? = byteArrayOf()

    /**
     * Each call performs a fresh lookup; any caching is left to the caller, such as a lazy
     * delegate.
     */
    override fun invoke(): CameraEventService.CameraDelegate = findDelegate()

    /**
     * A null from the locator reaches the throw, while a registered object of another type fails
     * the cast with ClassCastException.
     */
    fun findDelegate(): CameraEventService.CameraDelegate =
        ServiceLocator.get(kClass = CameraEventService.CameraDelegate::class) as CameraEventService.CameraDelegate?
            ?: throw NotImplementedError(
                "${CameraEventService.CameraDelegate::class.simpleName}${decode("", -16722195 - Color.rgb(0, 0, 0))}"
            )

    // Decodes an encoded message through cipher steps resolved reflectively.
    private fun decode(encoded: String, key: Int): String {
        val chars = encoded.toCharArray()
        // key and index live in this state object so the reflected transform and step methods can
        // read and update them.
        val state = CipherState()
        state.key = key
        val length = chars.size
        val mixed = LongArray(length)
        state.index = 0
        try {
            // The loop body never increments index itself, so progress depends on the reflected
            // step updating state.index.
            while (state.index < chars.size) {
                val index = state.index
                val cache = ReflectionCache.values
                var transform = cache[-811286927]
                if (transform == null) {
                    transform = (ReflectionCache.loadClass(
                        3163 - AndroidCharacter.getMirror('0').code,
                        61 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        ((ViewConfiguration.getTouchSlop() shr 8) + 33776).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-811286927] = transform
                }
                // The same state is passed as both object arguments.
                val transformed = (transform as Method).invoke(null, chars[index].code, state, state) as Long
                // Every position is XORed with the same mask, derived from KEY_SEED and a second
                // constant.
                mixed[index] = transformed xor (KEY_SEED xor 0x77e3debc8dcd6632L)
                advance(
                    state,
                    2246 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 49,
                    (TextUtils.indexOf("", '0', 0) + 1).toChar()
                )
            }
            val result = CharArray(length)
            // The index is reset so the second pass reads mixed from position zero.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // Only the low 16 bits of each masked value survive the narrowing to a char.
                result[index] = mixed[index].toInt().toChar()
                advance(
                    state,
                    TextUtils.getTrimmedLength("") + 2246,
                    49 - View.MeasureSpec.getMode(0),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                )
            }
            return String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap failures in InvocationTargetException, so rethrowing the cause
            // surfaces the underlying error.
            throw e.cause ?: e
        }
    }

    // Moves the cipher state to the next position.
    private fun advance(state: CipherState, classOffset: Int, classLength: Int, classKey: Char) {
        val cache = ReflectionCache.values
        var step = cache[2103397338]
        if (step == null) {
            val owner = ReflectionCache.loadClass(classOffset, classLength, classKey) as Class<*>
            // The method name comes from decodeName, and the lookup happens only on a cache miss.
            step = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
            cache[2103397338] = step
        }
        (step as Method).invoke(null, state, state)
    }

    /**
     * Builds count*3+1 bytes starting at 121 - first*3, each later byte subtracting the next table
     * entry; with count 0 it writes one byte and returns before reading the table.
     */
    private fun decodeName(first: Int, count: Short, offset: Int): String {
        val table = NAME_TABLE
        var position = 4 - offset * 3
        var value = 121 - first * 3
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0
        if (table == null) {
            value -= last
            position++
        }
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                // This String constructor uses 0 as the high byte, so each char equals its byte's
                // unsigned value.
                return java.lang.String(bytes, 0).toString()
            }
            index++
            value -= table!![position]
            position++
        }
    }
}
