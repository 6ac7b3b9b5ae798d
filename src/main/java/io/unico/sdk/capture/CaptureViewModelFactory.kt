/*
 * Builds a CaptureViewModel from four dependencies looked up in ServiceLocator. If any of them is
 * missing, it throws NotImplementedError naming that class plus a fragment from decode. decode
 * makes two passes over the data with one CipherState. The first pass turns each char into a Long
 * through a cached reflected method and masks it with key. The second pass narrows each Long to a
 * char. After each char, both passes call a second reflected method on state; neither loop
 * advances state.index itself, so they end only if that call does.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Kotlin evaluates arguments left to right, so a missing use case is reported before the event
 * handler, mapper or resources are looked up.
 */
internal object CaptureViewModelFactory : () -> CaptureViewModel {
    /**
     * XORed with a fixed constant once per char in decode to mask each reflected Long.
     */
    private val key: Long = 6896339639909832918L

    /**
     * Read only by methodName, which uses it to build later bytes of a name.
     */
    private val nameTable: ByteArray? = byteArrayOf()

    override fun invoke(): CaptureViewModel = CaptureViewModel(
        ServiceLocator.get(CaptureUseCase::class) ?: throw NotImplementedError(CaptureUseCase::class.simpleName + decode("", Gravity.getAbsoluteGravity(0, 0) + 40037).intern()),
        ServiceLocator.get(CaptureEventHandler::class) ?: throw NotImplementedError(CaptureEventHandler::class.simpleName + decode("", 40036 - TextUtils.indexOf("", '0', 0, 0)).intern()),
        ServiceLocator.get(CaptureMapper::class) ?: throw NotImplementedError(CaptureMapper::class.simpleName + decode("", 40037 - ExpandableListView.getPackedPositionType(0L)).intern()),
        ServiceLocator.get(CaptureResourceProvider::class) ?: throw NotImplementedError(CaptureResourceProvider::class.simpleName + decode("", KeyEvent.getModifierMetaStateMask().toByte() + 40038).intern())
    )

    // Decodes an encoded message fragment through the reflected cipher routines.
    private fun decode(data: String, seed: Int): String {
        val chars = data.toCharArray()
        val state = CipherState()
        // The seed reaches the reflected call only through state, which is passed as both of its
        // object arguments.
        state.seed = seed
        val length = chars.size
        // The first pass fills stream and the second turns it into chars, so the result has as
        // many chars as the input.
        val stream = LongArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            val current = chars[index]
            val value = try {
                // The cached method takes the char code and state twice and returns a Long; on a
                // miss it is looked up and stored under this key.
                var method = ReflectionCache.values[-811286927]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3115 - Drawable.resolveOpacity(0, 0),
                        61 - (Process.myTid() shr 22),
                        (Color.red(0) + 33776).toChar()
                    ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                    ReflectionCache.values[-811286927] = method
                }
                (method as Method).invoke(null, current.code, state, state) as Long
            } catch (e: Throwable) {
                // Rethrowing the cause surfaces an exception from the invoked method unwrapped.
                throw e.cause ?: e
            }
            // The same mask is applied to every char, so two equal reflected values always give
            // equal stream entries.
            stream[index] = value xor (key xor 0x77e3debc8dcd6632L)
            try {
                var method = ReflectionCache.values[2103397338]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 2246,
                        49 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (TextUtils.lastIndexOf("", '0') + 1).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values[2103397338] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = CharArray(length)
        // The cursor is reset because the first pass leaves it at the end of the data.
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // toInt().toChar() keeps only the low 16 bits of each masked Long.
            result[index] = stream[index].toInt().toChar()
            try {
                // This uses the same cache key as the first pass, so the method stored there is
                // reused.
                var method = ReflectionCache.values[2103397338]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        View.resolveSizeAndState(0, 0, 0) + 2246,
                        49 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        TextUtils.getCapsMode("", 0, 0).toChar()
                    ) as Class<*>
                    method = cls.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values[2103397338] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result)
    }

    /**
     * Returns length = i * 2 + 1 bytes, starting at b * 3 + 121 and adding one nameTable byte per
     * later step. With i = 0 the length is 1, so methodName(0, 0, 0) gives the byte 121 and never
     * reads the table; a null table instead starts from last + index.
     */
    private fun methodName(i: Int, b: Byte, b1: Byte): String {
        var value = b * 3 + 121
        var index = 4 - b1 * 4
        val length = i * 2 + 1
        val table = nameTable
        val out = ByteArray(length)
        var count = -1
        val last = length - 1
        if (table == null) {
            value = last + index
            index++
        }
        while (true) {
            count++
            out[count] = value.toByte()
            if (count == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            val delta = table!![index]
            index++
            value += delta
        }
    }
}
