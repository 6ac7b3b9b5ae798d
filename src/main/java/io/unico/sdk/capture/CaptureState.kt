/*
 * Holds a capture session's listener, two optional integer codes and an optional closed flag, and
 * prints them as text whose fixed labels are stored enciphered. toString decodes each label
 * through the companion's decrypt. decrypt splits pairs of ints into 64-bit blocks, runs them
 * through sixteen Feistel rounds keyed by converted keyTable entries, and writes four chars per
 * block. The helpers decrypt calls are found by reflection, with decodeName building their member
 * names. Each resolved Method is stored in ReflectionCache under an int key so later calls skip
 * the lookup.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * Equality, hashCode and copy come from the four constructor fields; only toString is overridden.
 */
data class CaptureState(
    val listener: CaptureListener,
    val userClosedCode: Int?,
    val typeCode: Int?,
    val sessionClosed: Boolean?,
) {
    /**
     * Joins the decoded labels and field values in this order: prefix, listener, userClosedCode,
     * typeCode, sessionClosed, then a closing parenthesis. A null code or flag prints as "null"
     * through Kotlin's nullable toString and string concatenation.
     */
    override fun toString(): String {
        // decrypt returns through a one-slot array, so each label is read back from index 0 and
        // cast to String.
        val prefixOut = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), 18 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), prefixOut)
        // intern returns the pooled instance, so repeated toString calls share one String per
        // label.
        val prefix = (prefixOut[0] as String).intern()
        val listenerText = listener.toString()
        val afterListenerOut = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), 14 - (ViewConfiguration.getKeyRepeatDelay() shr 16), afterListenerOut)
        val afterListener = (afterListenerOut[0] as String).intern()
        val userClosedText = userClosedCode.toString()
        val afterUserClosedOut = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), 11 - TextUtils.getCapsMode("", 0, 0), afterUserClosedOut)
        val afterUserClosed = (afterUserClosedOut[0] as String).intern()
        val typeText = typeCode.toString()
        val pointLength = PointF.length(0.0f, 0.0f)
        val afterTypeOut = arrayOfNulls<Any>(1)
        // The comparison chain maps the length to -1, 0 or 1. PointF.length(0, 0) is 0, so the
        // length passed here is 9.
        decrypt(
            intArrayOf(),
            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 9,
            afterTypeOut
        )
        return prefix + listenerText + afterListener + userClosedText + afterUserClosed + typeText +
            (afterTypeOut[0] as String).intern() + sessionClosed + ")"
    }

    private companion object {
        /**
         * Read by decodeName as a running sum of deltas. When it is null, decodeName adds index to
         * its first value.
         */
        private val encodedNames: ByteArray? = byteArrayOf()

        /**
         * Each entry becomes one round key after the reflective conversion. The rounds read key
         * indices 0 through 17.
         */
        private val keyTable: IntArray = intArrayOf()

        // Decodes a block-enciphered string; the round helpers are resolved by reflection and cached.
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            // state carries index, left and right, and is shared with the reflective helpers.
            val state = CipherState()
            val block = CharArray(4)
            // Each int pair yields four chars, so the buffer holds two chars per input int.
            val chars = CharArray(data.size * 2)
            var keys = keyTable
            val firstKeys = IntArray(keys.size)
            for (k in keys.indices) {
                val converted = try {
                    val args = arrayOf<Any?>(keys[k])
                    val cache = ReflectionCache.values
                    // On a cache miss this loads the owner class, decodes the method name,
                    // resolves a method taking one int, and caches it under the same key so later
                    // entries and calls reuse it.
                    var method = cache.get(-414434691)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2210,
                            35 - TextUtils.indexOf("", ""),
                            (6493 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val next = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed, next.toInt(), (next.toInt() or 0x39).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-414434691, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException,
                    // and rethrowing the cause surfaces that original exception. Other failures
                    // have no cause and are rethrown as they are.
                    throw e.cause ?: e
                }
                firstKeys[k] = converted
            }
            keys = firstKeys
            val length2 = keys.size
            val roundKeys = IntArray(length2)
            var keyCopy = keyTable
            val secondKeys = IntArray(keyCopy.size)
            // The same conversion runs again, and these results are the ones copied into
            // roundKeys.
            for (k in keyCopy.indices) {
                val converted = try {
                    val args = arrayOf<Any?>(keyCopy[k])
                    val cache = ReflectionCache.values
                    var method = cache.get(-414434691)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            2212 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            35 - (Process.getThreadPriority(0) + 20 shr 6),
                            (6493 - KeyEvent.getDeadChar(0, 0)).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val next = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed, next.toInt(), (next.toInt() or 0x39).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-414434691, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                secondKeys[k] = converted
            }
            keyCopy = secondKeys
            System.arraycopy(keyCopy, 0, roundKeys, 0, length2)
            state.index = 0
            // Processes one 64-bit block per pass until state.index reaches data.size. This method
            // sets index only to 0, and the only calls that receive state are the reflective
            // helpers.
            while (true) {
                var position = state.index
                if (position >= data.size) {
                    break
                }
                // Splits two ints into four 16-bit chars, high half first. For data[position] =
                // 0x00120034, block[0] is 0x0012 and block[1] is 0x0034.
                block[0] = (data[position] shr 16).toChar()
                block[1] = data[position].toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                // Rebuilds the 32-bit left and right halves from the four chars.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // BlowfishMath.reverse is applied to roundKeys once before the rounds and once
                // after each block's output step.
                BlowfishMath.reverse(roundKeys)
                // In each round, left is XORed with a key and fed to roundFunction. The reflective
                // helper turns that value plus state into the new right, and the old right moves
                // to left.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val nextRight = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val cache = ReflectionCache.values
                        // This helper takes an Object, an int and two more Objects, and state
                        // fills every Object slot.
                        var method = cache.get(-264183923)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                -16774879 - Color.rgb(0, 0, 0),
                                Gravity.getAbsoluteGravity(0, 0) + 38,
                                (TextUtils.indexOf("", "", 0, 0) + 45425).toChar()
                            ) as Class<*>
                            val seed: Byte = -1
                            val next = (seed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed, next.toInt(), next, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-264183923, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = nextRight
                }
                // Undoes the last round's swap, then XORs right with key 16 and left with key 17,
                // as in the Blowfish output step.
                val oldLeft = state.left
                val newLeft = state.right
                state.left = newLeft
                state.right = oldLeft
                val finalRight = oldLeft xor roundKeys[16]
                state.right = finalRight
                val finalLeft = newLeft xor roundKeys[17]
                state.left = finalLeft
                // Splits the final halves back into four chars, high 16 bits first.
                block[0] = (finalLeft ushr 16).toChar()
                block[1] = finalLeft.toChar()
                block[2] = (finalRight ushr 16).toChar()
                block[3] = finalRight.toChar()
                BlowfishMath.reverse(roundKeys)
                val offset = state.index
                // The offset is doubled because index counts ints: a block starting at index 2
                // fills chars 4 to 7.
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.values
                    // Per-block helper that receives state twice; its return value is not used.
                    var method = cache.get(-1207453755)
                    if (method == null) {
                        val first = 2754 - View.MeasureSpec.getMode(0)
                        val second = 45 - View.getDefaultSize(0, 0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.loadClass(
                            first,
                            second,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val next = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed, next.toInt(), (next.toInt() or 0x37).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1207453755, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so the label length is set by the caller
            // rather than by the block count.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflective member name from the encoded byte table.
        private fun decodeName(offset: Byte, count: Int, base: Byte, out: Array<Any?>) {
            val bytes = encodedNames
            var index = offset + 4
            var value = 122 - base
            // With count 0 the name is a single byte and the table is never read.
            val size = count * 3 + 1
            val result = ByteArray(size)
            var position = 0
            if (bytes == null) {
                value = index + value
            }
            while (true) {
                // toByte keeps the low 8 bits, so a running sum past 127 wraps into the signed
                // byte range.
                result[position] = value.toByte()
                index++
                if (++position == size) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has size
                    // characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = bytes!![index] + value
            }
        }
    }
}
