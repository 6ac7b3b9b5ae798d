/*
 * Adapts an IntReader to the DoubleReader interface. readDouble builds a lookup key with
 * decodeString, asks the delegate for an int under that key and widens it, passing null through.
 * decodeString turns the shared charBuffer into a string in stages: a per-character reflective
 * transform, a window copy, an optional chained transform driven by the bytes of s, then optional
 * rotation, reversal and shift. Reflective Method objects are resolved once and kept in
 * ReflectionCache.values under fixed int ids, and decodeChunk builds their names from decodeKeys.
 * The companion's counters are shared by every instance and are stepped modulo 128 on each call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Reads an integer from [delegate] under a decoded key and exposes it as a [Double].
 */
public class IntToDoubleReader(private val delegate: IntReader) :
    DoubleReader {
    /**
     * Returns null when the delegate has nothing under the key; otherwise the int is widened, so
     * 42 becomes 42.0.
     */
    public override fun readDouble(): Double? {
        // Steps the shared counters: with nextSlot at 1, i is 100, errorSlot becomes 100 and the
        // even branch runs. Both branches do the same work, so parity only picks which copy
        // executes.
        val i = nextSlot + 99
        errorSlot = i % 128
        val value: Int?
        if (i % 2 != 0) {
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", intArrayOf(), false, decoded)
            // intern returns the pooled instance of the decoded key, so equal keys share one
            // String object.
            value = delegate.readInt((decoded[0] as String).intern())
            if (value == null) {
                return null
            }
        } else {
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", intArrayOf(), false, decoded)
            value = delegate.readInt((decoded[0] as String).intern())
            if (value == null) {
                return null
            }
        }
        // Advances nextSlot from errorSlot, keeping it in 0..127 for the next call.
        val next = errorSlot + 119
        nextSlot = next % 128
        return value.toDouble()
    }

    public companion object {
        /**
         * Only its low two bits are read: 190 and 3 is 2, which becomes the low byte for the first
         * name lookup in decodeString.
         */
        private var decodeOffset: Int = 190
        /**
         * Deltas that decodeChunk adds to its running character; when null, decodeChunk adjusts
         * its start and size term instead of reading them.
         */
        private var decodeKeys: ByteArray? = ByteArray(0)
        private var tickSlot: Int = 0
        private var tickNext: Int = 1
        private var errorSlot: Int = 0
        private var nextSlot: Int = 1
        /**
         * Source characters that decodeString maps and then windows; when null, the mapping pass
         * is skipped.
         */
        private var charBuffer: CharArray? = CharArray(0)

        // Decodes a string from charBuffer; the character transforms are looked up
        // reflectively and cached in ReflectionCache.values by id.
        private fun decodeString(
            s: String?,
            params: IntArray,
            reverse: Boolean,
            out: Array<Any?>,
        ) {
            // When entry is odd this throws NullPointerException, so the body runs only on even
            // counter values.
            val entry = tickNext + 77
            tickSlot = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            // byteArray stays null when s is null, and then the chained stage below is skipped
            // entirely.
            val byteArray: ByteArray? = s?.toByteArray(charset(""))
            val chainDecoder = CipherState()
            // params must hold at least four ints, read as offset, length, shift and rotation; a
            // shorter array throws ArrayIndexOutOfBoundsException.
            val offset: Int = params[0]
            val length: Int = params[1]
            val shift: Int = params[2]
            val rotation: Int = params[3]
            var chars: CharArray? = charBuffer

            if (chars != null) {
                val size: Int = chars.size
                val mapped = CharArray(size)
                var index = 0
                while (index < size) {
                    val current = chars[index]
                    val converted: Char = try {
                        val args = arrayOf<Any?>(current.code)
                        val values = ReflectionCache.values
                        // Looks up the cached one-int transform; on a miss it is resolved and
                        // stored, so later characters and later calls reuse it.
                        var method: Any? = values.get(183929420)
                        if (method == null) {
                            val first = View.MeasureSpec.getSize(0) + 1048
                            val second = 60 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                first,
                                second,
                                (7349 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            // With decodeOffset at 190, low is 2 and high is 0, so decodeChunk
                            // gets a count of 0 and builds a one-character name.
                            val low = (decodeOffset and 3).toByte()
                            val high = (low - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(low.toInt(), high.toShort(), high.toInt(), name)
                            // The method takes one primitive int and is invoked with a null
                            // receiver, so it must be static.
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(183929420, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException; rethrowing
                        // the cause surfaces the original exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                    index++
                }
                chars = mapped
            }

            // Copies length characters from position offset, so offset plus length must not exceed
            // the buffer size or arraycopy throws.
            var result = CharArray(length)
            System.arraycopy(chars, offset, result, 0, length)
            if (byteArray != null) {
                val decoded = CharArray(length)
                chainDecoder.index = 0
                var previous = '\u0000'
                // The loop never advances the index itself; it ends only once chainDecoder.index
                // reaches length, and here that field changes only through the reflective call on
                // chainDecoder at the bottom.
                while (true) {
                    val index: Int = chainDecoder.index
                    if (index >= length) {
                        val step = tickSlot + 47
                        tickNext = step % 128
                        result = decoded
                        break
                    }
                    // The byte at each position chooses between two cached two-int transforms; a
                    // byte of 1 takes the second.
                    if (byteArray[index].toInt() != 1) {
                        val current = result[index]
                        val converted: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            // Each character is transformed together with the previous output
                            // character, and the first one pairs with the zero character.
                            args[1] = previous.code
                            args[0] = current.code
                            val values = ReflectionCache.values
                            var method: Any? = values.get(1583391445)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    2970 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                    43 - View.getDefaultSize(0, 0),
                                    Color.green(0).toChar()
                                ) as Class<*>
                                val low: Byte = 0
                                val high: Byte = low
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(low.toInt(), high.toShort(), high.toInt(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values.put(1583391445, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                        val step = tickNext + 29
                        tickSlot = step % 128
                    } else {
                        val step = tickSlot + 37
                        tickNext = step % 128
                        val current = result[index]
                        val converted: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val values = ReflectionCache.values
                            var method: Any? = values.get(-1886657437)
                            if (method == null) {
                                val first = 963 - Gravity.getAbsoluteGravity(0, 0)
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(
                                    first,
                                    43 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                    Color.alpha(0).toChar()
                                ) as Class<*>
                                val low: Byte = 1
                                val high = (low - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(low.toInt(), high.toShort(), high.toInt(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values.put(-1886657437, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    }

                    // The output just written, not the input, becomes previous, so every result
                    // depends on all earlier ones.
                    previous = decoded[chainDecoder.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = chainDecoder
                        args[0] = chainDecoder
                        val values = ReflectionCache.values
                        var method: Any? = values.get(-1833498568)
                        if (method == null) {
                            val first = 140 - TextUtils.indexOf("", '0')
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            // Resolves a static method that takes two Object arguments; both
                            // receive the same CipherState instance.
                            method = (ReflectionCache.loadClass(
                                first,
                                35 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                (KeyEvent.getMaxKeyCode() shr 16).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Positive rotation shifts the window left; on an even step, length 5 and rotation 2
            // turn abcde into cdeab, with split 3.
            if (rotation > 0) {
                val step = tickNext + 87
                tickSlot = step % 128
                if (step % 2 == 0) {
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, result, split, rotation)
                    System.arraycopy(copy, rotation, result, 0, split)
                } else {
                    val copy = CharArray(length)
                    System.arraycopy(result, 1, copy, 1, length)
                    System.arraycopy(copy, 1, result, length shl rotation, rotation)
                    System.arraycopy(copy, rotation, result, 1, length / rotation)
                }
            }

            // Reverses the window, so abc becomes cba; chainDecoder.index mirrors the loop counter
            // on each pass.
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    chainDecoder.index = index
                    index = chainDecoder.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = result[length - index - 1]
                    index++
                }
                result = reversed
            }

            // Lowers every character code by params[2]; with shift 3, d becomes a.
            if (shift > 0) {
                val step = tickSlot + 35
                tickNext = step % 128
                var index = 0
                while (true) {
                    chainDecoder.index = index
                    index = chainDecoder.index
                    if (index >= length) {
                        break
                    }
                    result[index] = (result[index].code - params[2]).toChar()
                    index++
                }
            }

            // The single-slot out array carries the result back to the caller.
            out[0] = String(result)
        }

        /**
         * Builds size equals 1 minus twice count characters, starting from decodeId plus 108 and
         * adding one key byte per further character, each reduced to its low byte. A count of 0
         * gives one character and returns before keys are read; a positive count makes size
         * negative and the CharArray allocation throws NegativeArraySizeException.
         */
        private fun decodeChunk(
            decodeId: Int,
            offset: Short,
            count: Int,
            out: Array<Any?>,
        ) {
            var charAcc = decodeId + 108
            val size = 1 - (count shl 1)
            val keys = decodeKeys
            // The starting key position is twice offset plus 2, so an offset of 0 begins reading
            // at byte 4.
            var byteIdx = (offset + 2) * 2
            val resultChars = CharArray(size)
            var index = 0
            // With no keys, the start moves on by one and the accumulator grows by size; for size
            // 1 no key is read at all.
            if (keys == null) {
                byteIdx++
                charAcc += size
            }
            while (true) {
                // Each entry is a single byte widened to a character.
                resultChars[index] = (charAcc and 0xff).toChar()
                // The accumulated character is written before the end check, so even a size of 1
                // yields one character.
                if (++index == size) {
                    out[0] = String(resultChars)
                    return
                }

                // Each further character is the previous accumulator plus the next signed key
                // byte, masked to 0..255 when written.
                charAcc += (keys as ByteArray)[byteIdx]
                byteIdx++
            }
        }
    }
}
