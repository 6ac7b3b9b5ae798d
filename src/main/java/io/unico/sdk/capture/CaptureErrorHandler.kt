/*
 * Routes capture failures to a CaptureErrorListener. A non-empty label is checked for a decoded
 * marker and mapped to one of two predefined errors; otherwise a supplied error object is
 * forwarded. Strings come from decode, which mixes permuted characters through two methods found
 * by reflection and cached in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

class CaptureErrorHandler(private val listener: CaptureErrorListener) {

    /**
     * Returns false only when the label is null or empty and settings is null. A non-empty label
     * takes priority over settings.
     */
    fun process(label: String?, settings: CaptureError?): Boolean {
        if (label != null && label.isNotEmpty()) {
            dispatch(label)
        } else if (settings != null) {
            listener.onErrorAcessoBio(settings)
        } else {
            return false
        }
        return true
    }

    private fun dispatch(label: String) {
        // The marker is decoded again on every call. intern() returns the canonical String
        // instance for it.
        val marker = decode("", -KeyEvent.getModifierMetaStateMask().toByte()).intern()
        // Labels without the marker map to defaultError, and labels containing it map to
        // matchedError.
        if (!label.contains(marker)) {
            listener.onErrorAcessoBio(CaptureError.defaultError)
        } else {
            listener.onErrorAcessoBio(CaptureError.matchedError)
        }
    }

    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private var cipherKey = 0L

        lateinit var matchText: String

        /**
         * loadKey must run before decode because decode reads cipherKey, and this block keeps that
         * order.
         */
        init {
            loadKey()
            matchText = decode("", View.MeasureSpec.makeMeasureSpec(0, 0) + 1).intern()
        }

        internal fun loadKey() {
            cipherKey = 442694265751988597L
        }

        // Decodes an encoded string with the cipher helpers, which are looked up by reflection.
        private fun decode(encoded: String?, seed: Int): String {
            val chars = encoded?.toCharArray()
            val state = CipherState()
            // The permutation gets cipherKey XORed with a fixed constant, plus the seed. The first
            // four characters of its output serve only as a mixing prefix.
            val buffer = SymbolPermutation.permute(cipherKey xor 0x20cfb2083ae7f17cL, chars, seed)
            state.index = 4
            // The loop never increments state.index itself, so it ends only if the reflected step
            // method advances the shared CipherState.
            while (state.index < buffer.size) {
                val index = state.index
                state.offset = index - 4
                val offset = (index - 4).toLong()
                // Each payload char is XORed with one of the four prefix chars chosen by index %
                // 4; for example, index 6 is mixed with buffer[2].
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val cache = ReflectionCache.values
                val mixedChar = try {
                    var mixMethod = cache[-1163533244]
                    // On a cache miss, the class is loaded and a static method taking three long
                    // parameters is resolved and stored under this fixed key, so later calls skip
                    // the reflection.
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 1976,
                            34 - TextUtils.indexOf("", '0'),
                            ((Process.myTid() shr 22) + 58425).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = owner.getMethod(
                            decodeName(zero.toInt(), zero.toInt(), zero),
                            longType,
                            longType,
                            longType
                        )
                        cache[-1163533244] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, mixed, offset, cipherKey) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the callee's own exception propagates; a
                    // throwable with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                buffer[index] = mixedChar
                try {
                    var stepMethod = cache[-831259137]
                    if (stepMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            Color.red(0) + 1259,
                            43 - MotionEvent.axisFromString(""),
                            (ExpandableListView.getPackedPositionGroup(0L) + 29063).toChar()
                        ) as Class<*>
                        val one: Byte = 1
                        val zero = (one - 1).toByte()
                        stepMethod = owner.getMethod(
                            decodeName(one.toInt(), zero.toInt(), zero),
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-831259137] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four-char prefix, so a buffer of exactly four chars yields an empty
            // string.
            return String(buffer, 4, buffer.size - 4)
        }

        // Builds the name of a reflected cipher method from its index values.
        private fun decodeName(first: Int, second: Int, third: Byte): String {
            // With second = 0 the length is 1, so one byte is written and the method returns
            // before nameBytes is ever indexed.
            val length = 1 - second * 4
            var value = 106 - first * 4
            var position = third * 2 + 4
            val source = nameBytes
            val result = ByteArray(length)
            var index = 0
            if (source == null) {
                position++
                value = -value + length
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == length) {
                    // This deprecated String constructor takes each char's low byte from the array
                    // and uses 0 as its high byte.
                    return java.lang.String(result, 0).toString()
                }
                val step = source!![position]
                position++
                value = -step + value
                index = next
            }
        }
    }
}
