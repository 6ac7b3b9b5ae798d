/*
 * Holds a camera event's type, action and orientation strings, which Gson fills through the
 * SerializedName keys, with each field left as an empty string when its key is absent. Equality
 * and hashing use all three strings, and the accessors return them unchanged. toString gets one
 * label per field from decode, interns it and puts it ahead of that field. decode runs a 16-round
 * transform over two-char blocks; each half's mixing step is a method found by reflection, cached
 * in ReflectionCache.values and named by decodeName.
 */
package io.unico.sdk.capture

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * CameraEvent
 *
 * Camera event with its type, action and orientation, filled in by Gson.
 */
class CameraEvent {
    @SerializedName("type")
    private val rawType: String = ""
    @SerializedName("action")
    private val rawAction: String = ""
    @SerializedName("orientation")
    private val rawOrientation: String = ""

    /**
     * Two events are equal only when type, action and orientation all match as strings, so any
     * other class, or null, gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is CameraEvent) {
            if (rawType == other.rawType) {
                if (rawAction == other.rawAction) {
                    if (rawOrientation == other.rawOrientation) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Combines the same three fields that equals compares as
     * 31*(31*h(type)+h(action))+h(orientation), so equal events hash alike. For example, hashes 1,
     * 2 and 3 give 31*(31+2)+3 = 1026.
     */
    override fun hashCode(): Int {
        val result = rawType.hashCode()
        return 31 * (31 * result + rawAction.hashCode()) + rawOrientation.hashCode()
    }

    fun action(): String = rawAction

    fun type(): String = rawType

    fun orientation(): String = rawOrientation

    /**
     * Each label is decoded into a one-slot array and interned, and the length passed for each
     * comes from a framework call added to a fixed number.
     */
    override fun toString(): String {
        val typeLabel = arrayOfNulls<Any>(1)
        decode("", View.MeasureSpec.getSize(0) + 28, typeLabel)
        val typePrefix = (typeLabel[0] as String).intern()
        val actionLabel = arrayOfNulls<Any>(1)
        decode("", 8 - TextUtils.indexOf("", '0', 0), actionLabel)
        val actionPrefix = (actionLabel[0] as String).intern()
        val orientationLabel = arrayOfNulls<Any>(1)
        decode("", Gravity.getAbsoluteGravity(0, 0) + 14, orientationLabel)
        return typePrefix + rawType + actionPrefix + rawAction + (orientationLabel[0] as String).intern() + rawOrientation + ""
    }

    companion object {
        /**
         * XORed with each shift key and cut to a char, this gives the value added to the shifted
         * half in every round.
         */
        private const val KEY_MASK = 0x4b08930356ffed9bL

        private val nameTable = byteArrayOf()
        private val leftShiftKey = '\ud464'
        private val leftMixKey = '\u4a78'
        private val rightShiftKey = '\u2274'
        private val rightMixKey = '\u5425'

        /**
         * Decodes an encoded string, two chars per block over 16 rounds.
         *
         * @param encoded encoded text
         * @param length length of the decoded string
         * @param out receives the decoded string at index 0
         */
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = CipherState()
            // The output buffer is the size of the input, and only its first length chars become
            // the result.
            val output = CharArray(chars.size)
            state.index = 0
            // Each pass loads one block from state.index. Only the reflected advance call moves
            // the index, so that call is what lets the loop end.
            val block = CharArray(2)
            while (state.index < chars.size) {
                block[0] = chars[state.index]
                block[1] = chars[state.index + 1]
                // Sum starts at 58224 and drops by 40503 after each round as an Int: it is 17721
                // in round two and -22782 in round three.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    // The left half gives leftMix and leftShift. Together with the right half and
                    // leftMixKey, these are the four Int arguments of the reflected method, whose
                    // Char result becomes the new right half.
                    val leftMix = (block[0].code + sum) xor
                            ((block[0].code shl 4) + (leftShiftKey.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val leftShift = block[0].code ushr 5
                    block[1] = try {
                        val values = ReflectionCache.values
                        // The method is looked up once and stored under a fixed key. Both halves
                        // read that key, so whichever runs first fills the cache for the other.
                        var method = values[-1908366260]
                        if (method == null) {
                            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val mixClass = ReflectionCache.loadClass(
                                    (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 3013,
                                    KeyEvent.normalizeMetaState(0) + 45,
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = mixClass.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values[-1908366260] = method
                        }
                        (method as Method).invoke(null, right.code, leftMix, leftShift, leftMixKey.code) as Char
                    } catch (e: Throwable) {
                        // A thrown error is rethrown as its cause when it has one, so an
                        // InvocationTargetException surfaces as the error raised inside the
                        // invoked method.
                        throw e.cause ?: e
                    }
                    val left = block[0]
                    // This half mirrors the first: the new right half and rightMixKey produce the
                    // value that replaces the left half.
                    val rightMix = (block[1].code + sum) xor
                            ((block[1].code shl 4) + (rightShiftKey.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val rightShift = block[1].code ushr 5
                    block[0] = try {
                        val values = ReflectionCache.values
                        var method = values[-1908366260]
                        if (method == null) {
                            val mixClass = ReflectionCache.loadClass(
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 3013,
                                    44 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = mixClass.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values[-1908366260] = method
                        }
                        (method as Method).invoke(null, left.code, rightMix, rightShift, rightMixKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // After 16 rounds the block is written back to output at the same position it was
                // read from.
                val position = state.index
                output[position] = block[0]
                output[position + 1] = block[1]
                // advances the state to the next block
                try {
                    val values = ReflectionCache.values
                    // The advance method has its own cache key and is invoked with state as both
                    // arguments.
                    var advance = values[-1606477812]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                                AndroidCharacter.getMirror('0').code + 163,
                                45 - View.getDefaultSize(0, 0),
                                (56463 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[-1606477812] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded string is handed back through the caller's one-slot array, not returned.
            out[0] = String(output, 0, length)
        }

        /**
         * Builds the name of the round method from the name table.
         *
         * @param first start offset in the table
         * @param count length seed
         * @param seed first byte seed
         * @param out receives the name at index 0
         */
        private fun decodeName(first: Byte, count: Short, seed: Byte, out: Array<Any?>) {
            val table = nameTable
            // With the zero arguments used by decode, index starts at 3, length is 1 and the first
            // byte is 103, so the loop returns on its first pass without reading the table.
            var index = 3 - first * 4
            val length = 1 - count * 4
            var value = 103 - seed * 4
            val bytes = ByteArray(length)
            var position = 0
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -table[index]
                position = next
            }
        }
    }
}
