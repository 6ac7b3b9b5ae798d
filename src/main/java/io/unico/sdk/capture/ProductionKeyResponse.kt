/*
 * Wraps the productionKeyMobile object that Gson maps from JSON, compares and hashes instances by
 * that object alone, and renders them as text with a decoded prefix. The prefix comes from
 * decrypt, which runs each two-character block through 16 rounds that alternately update one half
 * from the other. Each round calls a static method looked up by reflection and cached in
 * ReflectionCache.values under a fixed integer key. decodeName rebuilds that method's name from
 * nameBytes as running sums, and a second cached method moves the shared CipherState index after
 * each block.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Gson fills feature from the JSON key productionKeyMobile, so renaming the property does not
 * change the wire format.
 */
internal class ProductionKeyResponse(
    @SerializedName("productionKeyMobile")
    val feature: ProductionKeyMobile
) {
    /**
     * Equality rests only on feature, which keeps it consistent with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductionKeyResponse) return false
        return feature == other.feature
    }

    override fun hashCode(): Int {
        return feature.hashCode()
    }

    override fun toString(): String {
        val minVolume = AudioTrack.getMinVolume()
        // The length is 53 minus the sign of the minimum volume: a positive value gives 52, zero
        // gives 53 and a negative value gives 54.
        val length = 53 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        // decrypt returns nothing, so this one-slot array carries its result back.
        val decoded = arrayOfNulls<Any>(1)
        decrypt("", length, decoded)
        // The decoded prefix is interned before feature's own string form is appended.
        return (decoded[0] as String).intern() + feature + ""
    }

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * The four chars below are the per-half key and extra argument: the first pair feeds the
         * update of block[1], the second pair the update of block[0].
         */
        private val firstRoundKey = '\u1bce'
        private val firstRoundArgument = '\ud71a'
        private val secondRoundKey = '\uc8e4'
        private val secondRoundArgument = '\u08ab'

        // Decodes an encoded string two characters at a time, each block going through 16 rounds
        // of reflectively resolved mixing functions; the result is written to out[0].
        private fun decrypt(encoded: String, length: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = CipherState()
            val decoded = CharArray(chars.size)
            state.index = 0
            val block = CharArray(2)
            // Blocks are read in pairs, so an odd-length input throws when block[1] reads past the
            // end.
            while (state.index < chars.size) {
                var position = state.index
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                // sum drops by 40503 after each of the 16 rounds, ending at -589824, which stays
                // well within Int range.
                var sum = 58224
                val values = ReflectionCache.values
                for (round in 0 until 16) {
                    val right = block[1]
                    // The mix adds sum to the left half and XORs that with the left half shifted
                    // by four plus the low 16 bits of the masked key.
                    val mixedLeft = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (firstRoundKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedLeft = block[0].code ushr 5
                    try {
                        val arguments = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, firstRoundArgument.code)
                        // Both half-updates share this cache key, so whichever resolves the method
                        // first serves every later round and block.
                        var method = values[-1908366260]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                3013 - (ViewConfiguration.getTouchSlop() shr 8),
                                44 - ExpandableListView.getPackedPositionChild(0L),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                            ) as Class<*>
                            val nameByte = (nameBytes!![2] + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(nameByte.toShort(), nameByte.toShort(), nameByte.toInt(), names)
                            method = type.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values[-1908366260] = method
                        }
                        // The reflected call's result replaces the right half, and the next step
                        // then uses that new value to update the left half.
                        block[1] = (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown when there is one.
                        throw e.cause ?: e
                    }
                    val left = block[0]
                    val mixedRight = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (secondRoundKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedRight = block[1].code ushr 5
                    try {
                        val arguments = arrayOf<Any?>(left.code, mixedRight, shiftedRight, secondRoundArgument.code)
                        var method = values[-1908366260]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                3013 - View.resolveSizeAndState(0, 0, 0),
                                TextUtils.lastIndexOf("", '0', 0) + 46,
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                            ) as Class<*>
                            val nameByte = (nameBytes!![2] + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(nameByte.toShort(), nameByte.toShort(), nameByte.toInt(), names)
                            method = type.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values[-1908366260] = method
                        }
                        // The left half is replaced from the freshly updated right half, which
                        // completes one round.
                        block[0] = (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // Both halves are stored at the block's start index, read before the cached method
                // below moves it on.
                val blockStart = state.index
                decoded[blockStart] = block[0]
                decoded[blockStart + 1] = block[1]
                // Advances the decode position to the next block.
                try {
                    val arguments = arrayOf<Any?>(state, state)
                    val values = ReflectionCache.values
                    // This lookup uses a separate cache key from the mixing method, so the two are
                    // resolved independently.
                    var method = values[-1606477812]
                    if (method == null) {
                        val classId = 211 - (KeyEvent.getMaxKeyCode() shr 16)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (ReflectionCache.loadClass(
                            classId,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 44,
                            (56464 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[-1606477812] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed decoded.size, or the String constructor throws.
            out[0] = String(decoded, 0, length)
        }

        // Builds a method name from the name bytes; writes it to out[0].
        private fun decodeName(first: Short, second: Short, third: Int, out: Array<Any?>) {
            // Each argument is scaled by -3 and offset: for example first = -2 gives a size of 1 +
            // 6 = 7 bytes.
            var value = 103 - second * 3
            var offset = 3 - third * 3
            val size = 1 - first * 3
            val source = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no source the start value is recomputed from last and offset, and the loop can
            // then only finish when size is 1.
            if (source == null) {
                value = last + offset
            }
            // Each pass stores the current value, then moves offset forward and adds the source
            // byte there, so every output byte is the running sum of the start value and the bytes
            // read so far.
            while (true) {
                offset++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one character with a zero high byte.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = source!![offset] + value
            }
        }
    }
}
