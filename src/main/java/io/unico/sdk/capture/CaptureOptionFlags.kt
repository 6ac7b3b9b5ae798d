/*
 * Bundles a capture mode, a capture state, a label and a tag with nine nullable Boolean flags,
 * each read through its own method. As a data class it derives equals, hashCode, copy and
 * componentN from the four constructor properties. Its toString is overridden to interleave four
 * decrypted label pieces with mode, state, label and tag. Each piece comes from decryptString,
 * which adds an offset to each character, passes it through transformChar, steps a CipherState
 * through advance, and then optionally rotates and reverses the array. decryptBytes builds the
 * names of the two reflected methods those helpers call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class CaptureOptionFlags(
    private var mode: CaptureMode,
    private var state: CaptureState,
    private var label: String,
    private var tag: String
) {
    /**
     * Declared in the body, so the generated equals, hashCode, copy and componentN ignore these
     * nine; each starts null.
     */
    private var flagA: Boolean? = null
    private var flagB: Boolean? = null
    private var flagC: Boolean? = null
    private var flagD: Boolean? = null
    private var flagE: Boolean? = null
    private var flagF: Boolean? = null
    private var flagG: Boolean? = null
    private var flagH: Boolean? = null
    private var flagI: Boolean? = null
    fun readFlagA(): Boolean? = flagA
    fun readFlagB(): Boolean? = flagB
    fun readFlagC(): Boolean? = flagC
    fun readFlagD(): Boolean? = flagD
    fun readFlagE(): Boolean? = flagE
    fun readFlagF(): Boolean? = flagF
    fun readFlagG(): Boolean? = flagG
    fun readFlagH(): Boolean? = flagH
    fun readFlagI(): Boolean? = flagI
    fun readLabel(): String = label
    fun readTag(): String = tag
    /**
     * Arguments to decryptString are, in order, rotation shift, piece length, reverse flag,
     * encoded text and character offset, with the numeric ones computed from platform calls. Only
     * the third piece is reversed.
     */
    override fun toString(): String {
        return "${decryptString(9 - TextUtils.lastIndexOf("", '0'), 22 + View.MeasureSpec.getSize(0), false, "", 205 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern()}" +
                "$mode" +
                "${decryptString(9 + SystemClock.elapsedRealtimeNanos().let { if (it < 0) -1 else if (it == 0L) 0 else 1 }, 14 + ExpandableListView.getPackedPositionGroup(0L), false, "", 199 + MotionEvent.axisFromString("")).intern()}" +
                "$state" +
                "${decryptString(4 - ImageFormat.getBitsPerPixel(0), 12 - Process.getElapsedCpuTime().let { if (it < 0) -1 else if (it == 0L) 0 else 1 }, true, "", 190 + TextUtils.lastIndexOf("", '0', 0, 0)).intern()}" +
                label +
                "${decryptString(7 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), 16 + TypedValue.complexToFloat(0).let { if (it > 0F) 1 else if (it == 0F) 0 else -1 }, false, "", 195 + View.MeasureSpec.getMode(0)).intern()}" +
                tag +
                ""
    }
    private companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Passed with every character code to the reflected transform.
         */
        private const val CHAR_KEY = -678669891

        /**
         * Decodifica uma string cifrada: soma o deslocamento a cada caractere, transforma-o
         * por reflexão e aplica, opcionalmente, rotação e inversão.
         */
        private fun decryptString(shift: Int, length: Int, reverse: Boolean, encoded: String?, offset: Int): String {
            // A null encoded with a positive length fails at source!! with NullPointerException,
            // and encoded must hold at least length characters. Length 0 returns an empty string.
            val source = encoded?.toCharArray()
            val cursor = CipherState()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                cursor.current = source!![position]
                // Char addition wraps in 16 bits; for example, offset 205 and code 10 give 215
                // before transformChar.
                result[position] = (offset + cursor.current.code).toChar()
                result[position] = transformChar(result[position])
                // advance is what moves cursor.index, so this loop depends on it to end.
                advance(
                    cursor,
                    ExpandableListView.getPackedPositionForChild(0, 0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 2895,
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 39,
                    (6952 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                )
            }
            // Rotates left by shift: with length 5 and shift 2, abcde becomes cdeab. A shift equal
            // to length leaves the array unchanged, and a larger shift makes arraycopy throw.
            if (shift > 0) {
                cursor.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = result[length - cursor.index - 1]
                    advance(
                        cursor,
                        Color.blue(0) + 2894,
                        (Process.myPid() shr 22) + 39,
                        (6952 - KeyEvent.keyCodeFromString("")).toChar()
                    )
                }
                result = reversed
            }
            return String(result)
        }

        // Transforma um caractere pelo método obtido por reflexão (em cache).
        private fun transformChar(value: Char): Char {
            try {
                var method = ReflectionCache.values[-1726857978]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        KeyEvent.normalizeMetaState(0) + 1502,
                        61 - (Process.myPid() shr 22),
                        (View.resolveSize(0, 0) + 12645).toChar()
                    ) as Class<*>
                    method = owner.getMethod(decryptBytes(0, 0, 1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.values[-1726857978] = method
                }
                return (method as Method).invoke(null, value.code, CHAR_KEY) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Avança o cursor pelo método obtido por reflexão (em cache).
        private fun advance(cursor: CipherState, classIndex: Int, classLength: Int, classKey: Char) {
            try {
                // The class arguments matter only on the first call; once the Method is cached,
                // later calls reuse it whatever they pass.
                var method = ReflectionCache.values[2137376619]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(classIndex, classLength, classKey) as Class<*>
                    method = owner.getMethod(decryptBytes(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values[2137376619] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decryptBytes(base: Byte, count: Int, start: Short): String {
            // With count 0, as in both callers, length is 1 and the name is the start value start
            // * 2 + 112 alone, returned before nameBytes is read. A larger count reads one
            // nameBytes entry for each further byte and subtracts it.
            val length = count * 2 + 1
            var position = base * 3 + 4
            var value = start * 2 + 112
            val source = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var index = 0
            if (source == null) {
                val next = position + 1
                value = -position + value
                position = next
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // Cada byte vira um caractere com o byte alto zerado.
                    return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                }
                val step = source!![position]
                index++
                position++
                value = -step + value
            }
        }
    }
}
