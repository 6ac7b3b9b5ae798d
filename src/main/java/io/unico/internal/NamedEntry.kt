/*
 * Holds a name with an optional detail and number, and renders them as one string whose fixed text
 * pieces are built at run time by a character-mixing routine in the companion object. toString
 * calls decryptString three times, each with its own seed values, and splices the returned prefix,
 * separator and suffix around the fields. decryptString steps a shared CipherState through four
 * helper methods found by reflection, caching each Method in ReflectionCache.values under a fixed
 * key so later calls skip the lookup. The helper method names come from decodeBytes, which reads
 * the keyBytes table that initKeys fills during companion initialization.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Equality, hashCode and copy come from all three constructor properties; detail and number may be
 * null, and the concatenation in toString then writes them as the text null.
 */
data class NamedEntry(
    val name: String,
    val detail: String? = null,
    val number: Long? = null
) {
    override fun toString(): String {
        // decryptString returns Unit and hands its result back through slot 0 of a one-element
        // array, so each piece needs its own holder.
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(
            "\u0000\u0000\u0000\u0000",
            ViewConfiguration.getDoubleTapTimeout() shr 16,
            "",
            "",
            (TextUtils.indexOf("", '0', 0, 0) + 49058).toChar(),
            prefixOut
        )
        // intern returns the canonical pooled instance, so equal pieces built on different calls
        // share one String object.
        val prefix = (prefixOut[0] as String).intern()
        val currentName = name

        val separatorOut = arrayOfNulls<Any>(1)
        decryptString(
            "\u0000\u0000\u0000\u0000",
            View.getDefaultSize(0, 0),
            "",
            "",
            (653 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
            separatorOut
        )
        val separator = (separatorOut[0] as String).intern()
        val currentDetail = detail

        val suffixOut = arrayOfNulls<Any>(1)
        decryptString(
            "\u0000\u0000\u0000\u0000",
            TextUtils.indexOf("", '0', 0, 0) + 729129439,
            "",
            "",
            (MotionEvent.axisFromString("") + 26278).toChar(),
            suffixOut
        )

        // The order is prefix, name, separator, detail, suffix, number; the trailing empty string
        // keeps the expression a String when number is null.
        return prefix + currentName + separator + currentDetail + (suffixOut[0] as String).intern() + number + ""
    }

    companion object {

        /**
         * keyChar, keyLong and keyInt only feed the final XOR of each output character, each first
         * XORed with the same 64-bit constant.
         */
        private val keyChar: Char
        private val keyLong: Long
        private val keyInt: Int
        private var keyBytes: ByteArray? = null
        /**
         * The low four bits of keySeed choose the decodeBytes arguments for the second helper
         * lookup.
         */
        private var keySeed: Int

        /**
         * initKeys runs before the key constants are assigned, so keySeed ends as 146 rather than
         * 0; 146 is 0x92, so keySeed and 0xf gives start 2 and shift 0.
         */
        init {
            keySeed = 0
            initKeys()
            keyChar = '\u1425'
            keyLong = 3256603884520914773L
            keyInt = -1895383211
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 146
        }

        // Decodes an obfuscated string; the helper methods of the cipher are looked up by reflection and cached.
        private fun decryptString(
            zero: String, tag: Int, name: String,
            ct: String, xorByte: Char, out: Array<Any?>
        ) {
            // The output has one character per character of name; ct supplies the rolling key and
            // zero the four-slot pool.
            val encMod = ct.toCharArray()
            val stringPool = name.toCharArray()
            val data = zero.toCharArray()
            val carrier = CipherState()

            val modified = CharArray(encMod.size)
            val sharedPool = CharArray(data.size)
            // The loop writes into modified and sharedPool in place, so it works on copies sized
            // like their sources.
            System.arraycopy(encMod, 0, modified, 0, modified.size)
            System.arraycopy(data, 0, sharedPool, 0, sharedPool.size)
            modified[0] = (modified[0].code xor xorByte.code).toChar()
            // tag is added to slot 2 only, so zero must hold at least three characters.
            sharedPool[2] = (sharedPool[2].code + tag).toChar()

            val out2 = CharArray(stringPool.size)
            carrier.index = 0
            while (carrier.index < stringPool.size) {
                val cache = ReflectionCache.values
                var firstIndex = 0
                var secondIndex = 0
                try {
                    var firstMethod = cache[1666896512]
                    if (firstMethod == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            timeout.compareTo(0L) + 1576,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            67 - Drawable.resolveOpacity(0, 0)
                        ) as Class<*>
                        val start = keyBytes!!.size.toByte()
                        val shift = (start - 4).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(start.toShort(), shift.toInt(), shift.toInt(), nameOut)
                        firstMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                        cache[1666896512] = firstMethod
                    }
                    // firstIndex and secondIndex are read from the carrier each round and pick
                    // pool and key slots below.
                    firstIndex = (firstMethod as Method).invoke(null, carrier) as Int

                    var secondMethod = cache[-996840751]
                    if (secondMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 3112,
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            Color.rgb(0, 0, 0) + 16777261
                        ) as Class<*>
                        val start = (keySeed and 0xf).toByte()
                        val shift = (start - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(start.toShort(), shift.toInt(), shift.toInt(), nameOut)
                        secondMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                        cache[-996840751] = secondMethod
                    }
                    secondIndex = (secondMethod as Method).invoke(null, carrier) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause gives the caller the helper's own exception.
                    throw e.cause ?: e
                }

                // carrier.index % 4 cycles through the first four key slots, so ct must hold at
                // least four characters.
                val mixedA = modified[carrier.index % 4].code * 32718
                val poolCharA = sharedPool[firstIndex]
                try {
                    var stepMethod = cache[740857616]
                    if (stepMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            1331 - KeyEvent.keyCodeFromString(""),
                            (TextUtils.getOffsetBefore("", 0) + 31582).toChar(),
                            41 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        // start 1 and shift 0 give decodeBytes a length of 0 * 4 + 1, so the name
                        // is a single byte and the table is never read.
                        val start: Byte = 1
                        val shift = (start - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(start.toShort(), shift.toInt(), shift.toInt(), nameOut)
                        stepMethod = owner.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[740857616] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, carrier, mixedA, poolCharA.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mixedB = modified[secondIndex].code * 32718
                val poolCharB = sharedPool[firstIndex]
                val nextChar: Char
                try {
                    var charMethod = cache[1084151365]
                    if (charMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            1252 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            36 - (android.os.Process.myTid() shr 22)
                        ) as Class<*>
                        val start: Byte = 0
                        val shift = start
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(start.toShort(), shift.toInt(), shift.toInt(), nameOut)
                        charMethod = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1084151365] = charMethod
                    }
                    nextChar = (charMethod as Method).invoke(null, mixedB, poolCharB.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The new pool character and carrier.value are written back before the next round,
                // so each output character depends on every earlier round; reordering these steps
                // changes all later output.
                sharedPool[secondIndex] = nextChar
                modified[secondIndex] = carrier.value
                val position = carrier.index
                val inputChar = stringPool[position]
                // The int and char key terms are cut to their own width before widening, and the
                // final toInt().toChar() keeps only the low 16 bits.
                out2[position] = (modified[secondIndex].code.toLong() xor
                        inputChar.code.toLong() xor
                        (keyLong xor 0x2d31c7fa8f06bf55L) xor
                        (keyInt.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // carrier.index is advanced only here, after the helpers have read it for this
                // round; it alone ends the loop.
                carrier.index = position + 1
            }

            out[0] = String(out2)
        }

        // Builds a method name from the key table.
        private fun decodeBytes(start: Short, off: Int, shift: Int, out: Array<Any?>) {
            // off sets the output size: off 0 gives one byte, off 1 gives five.
            val length = off * 4 + 1
            // tableIndex starts at 3 - 2 * shift and moves up one entry per byte written.
            var tableIndex = 3 - shift * 2
            var value = 113 - start
            val table = keyBytes
            val result = ByteArray(length)
            var position = -1
            val last = length - 1
            // With no table, value is reset from the last position, and the loop reads the table
            // only if more than one byte is needed.
            if (table == null) {
                value = last + -tableIndex
                position = -1
            }
            while (true) {
                position++
                result[position] = value.toByte()
                tableIndex++
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one character, so the name length
                    // equals the computed length.
                    out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the previous value minus the next table entry.
                value += -table!![tableIndex]
            }
        }

        @JvmStatic
        fun dispatchCode(first: Long, second: Long) {
            StatusCodeTracker.send(203)
        }
    }
}
