/*
 * Holds an error as a code plus description with value equality, and renders it as text whose
 * fixed fragments come from decryptText. toString asks decryptText for a prefix and a separator,
 * each built by rewriting a character array through two methods found reflectively and cached in
 * ReflectionCache.values, with decodeBytes supplying the method names. Companion counters stateA
 * and stateB are updated by toString, equals and hashCode and are shared by all instances, and the
 * parity of stateB selects the hashCode formula.
 */
package com.privora.acessobio_android.services.dto

import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.SymbolPermutation
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

data class ErrorBio(val code: Int, val description:String){
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // View.MeasureSpec.getMode(0) is 0, so the bit argument here is 1; each fragment lands in
        // slot 0 of its one-element array.
        decryptText("", 1 - View.MeasureSpec.getMode(0), prefix)
        val separator = arrayOfNulls<Any>(1)
        decryptText("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, separator)
        // The casts require decryptText to have filled out[0]; the output order is prefix, code,
        // separator, description.
        val result = "${(prefix[0] as String).intern()}${code}${(separator[0] as String).intern()}${description}${""}"
        // The counter update does not affect the returned text.
        stateA = (stateB + 33) % 128
        return result
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            stateA = (stateB + 37) % 128
            return true
        }
        // Fields are compared in declaration order: code first, then description by String
        // content.
        if (other !is ErrorBio)
            return false
        if (code != other.code)
            return false
        if (description != other.description) {
            // Only a description mismatch moves stateB, which can change the branch the next
            // hashCode call takes.
            stateB = (stateA + 59) % 128
            return false
        }

        return true
    }
    override fun hashCode(): Int {
        val i = stateB + 87
        stateA = i % 128
        // The branch follows the parity of stateB + 87: with the initial stateB of 1, i is 88,
        // even, so the result is code * 31 + description.hashCode(); an odd i shifts code * 37
        // left by the low five bits of the description hash.
        val result = if (i % 2 != 0) {
            code * 37 shl description.hashCode()
        } else {
            code * 31 + description.hashCode()
        }
        return result
    }
    companion object {

        /**
         * Xored with a constant for the permutation, and passed unchanged as the key of every
         * per-character call.
         */
        private var seed: Long = 8257752571531432915L

        // Decodes an encrypted string; each character is transformed through methods looked up reflectively and cached.
        private fun decryptText(encoded: String, bit: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = CipherState()
            val permuted = SymbolPermutation.permute(seed xor 0x20cfb2083ae7f17cL, chars, bit)
            // Both the loop and the output start at 4, so entries 0 to 3 serve as the xor partners
            // chosen by index % 4.
            state.position = 4
            while (true) {
                val index = state.position
                // In the shown code, only the reflective step call can move state.position toward
                // this exit.
                if (index >= permuted.size)
                    break
                rotatingIndexB = (rotatingIndexA + 125) % 128
                // Position relative to the first output character, so index 6 gives offset 2.
                val offset = index - 4
                state.step = offset
                val mixed = (permuted[index % 4].toInt() xor permuted[index].toInt()).toLong()
                val key = seed
                try {
                    val cache = ReflectionCache.values
                    // Each lookup runs once per key; later calls reuse the Method stored under
                    // this fixed key.
                    var charMethod = cache[-1163533244]
                    if (charMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val minVolume = AudioTrack.getMinVolume()
                        // PointF.length(0, 0) is 0, so the first argument is 1976.
                        val owner = ReflectionCache.loadClass(
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 1976,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 36,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 58425).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        charMethod = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[-1163533244] = charMethod
                    }
                    // The returned char replaces the entry in place.
                    permuted[index] = (charMethod as Method).invoke(null, mixed, offset.toLong(), key) as Char

                    var stepMethod = cache[-831259137]
                    if (stepMethod == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1259,
                            44 - TextUtils.getCapsMode("", 0, 0),
                            (29063 - TextUtils.indexOf("", "", 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, 0, name)
                        stepMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-831259137] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Rethrows the cause of a failed reflective call, so callers see the
                    // underlying exception.
                    throw e.cause ?: e
                }
                rotatingIndexA = (rotatingIndexB + 5) % 128
            }
            out[0] = String(permuted, 4, permuted.size - 4)
        }

        // Builds a short name from encodedBytes, starting at a base value and adding successive bytes.
        private fun decodeBytes(lengthSeed: Byte, valueSeed: Short, offsetSeed: Int, out: Array<Any?>
        ) {
            // With lengthSeed 0, length is 1, so the loop stores only the base value and returns
            // on its first pass without reading encodedBytes; valueSeed 0 gives base 106 and
            // valueSeed 1 gives 102.
            val length = 1 - lengthSeed * 4
            var sourceIndex = 4 - offsetSeed * 4
            var value = 106 - valueSeed * 4
            val data =
                encodedBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            // This branch applies only when encodedBytes is null, and init sets it to an empty
            // array.
            if (data == null) {
                value += sourceIndex
                sourceIndex++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()

                if (index == last) {
                    // ISO_8859_1 turns each byte into exactly one char.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }

                value += data!![sourceIndex]
                sourceIndex++
                index++
            }
        }

        private var encodedBytes: ByteArray? = null

        private var keyMask = 0

        private var rotatingIndexA = 0

        private var rotatingIndexB = 0

        /**
         * The counters live in the companion, so every instance reads and writes the same values.
         */
        private var stateA = 0

        private var stateB = 1

        /**
         * Reassigns the same starting values the declarations already give.
         */
        init {
            encodedBytes = byteArrayOf()
            keyMask = 253
            rotatingIndexB = 0
            rotatingIndexA = 1
            stateA = 0
            stateB = 1
        }
    }

}
