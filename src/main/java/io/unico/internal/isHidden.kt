/*
 * Holds an activation id, a product id, an account id and an increment, which Gson serializes
 * under the names in the field annotations. equals, hashCode and toString each advance a pair of
 * shared counters in the companion object, and every update keeps a counter in 0..127 by taking
 * the sum modulo 128. toString gets four labels from decode, choosing each by an offset computed
 * from platform calls, and places them between the field values. decode maps a character table
 * through a reflectively loaded method cached in ReflectionCache and subtracts a reflectively
 * computed key. decodeName builds a method name from a running sum.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * The constructor is internal, so instances are created only inside this module or by Gson;
 * increment defaults to 1 when not supplied.
 */
class isHidden internal constructor(
    @field:SerializedName("activationId") private val activationId: String,
    @field:SerializedName("productId") private val productId: String,
    @field:SerializedName("accountId") private val accountId: String,
    @field:SerializedName("increment") private val increment: Int = 1
) {
    /**
     * A reference to this same object returns true straight away, a non-isHidden argument returns
     * false, and otherwise activationId is compared first, then productId, accountId and
     * increment.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is isHidden) {
                // Counter update pattern: with counterA at 30 the step is 135, so counterB becomes
                // 7; the modulo keeps both counters in 0..127.
                val step = counterA + 105
                counterB = step % 128
                return false
            }
            if (activationId == other.activationId) {
                if (productId != other.productId) {
                    return false
                }
                if (accountId != other.accountId) {
                    val step = counterB + 37
                    counterA = step % 128
                    return step % 2 != 0
                }
                return increment == other.increment
            }
            return false
        }
        val step = counterA + 89
        counterB = step % 128
        return true
    }

    override fun hashCode(): Int {
        val step = counterA + 125
        counterB = step % 128
        // Which formula applies depends on the parity of the step: with counterA at 0 the step is
        // 125, which is odd, so the usual multiply-by-31 combination of the three id hashes is
        // used before increment is added.
        val result = (if (step % 2 != 0)
            ((activationId.hashCode() * 31 + productId.hashCode()) * 31 + accountId.hashCode()) * 31
        else
            (activationId.hashCode() shr 18 shl productId.hashCode()) % 34 / accountId.hashCode() - 69) + increment
        val exitStep = counterB + 47
        counterA = exitStep % 128
        return result
    }

    override fun toString(): String {
        // Each label is read from the first slot of a one-element array that decode fills, and is
        // cast to String and interned before use.
        val prefixOffset = 126 - KeyEvent.getModifierMetaStateMask().toByte()
        val prefixOut = arrayOfNulls<Any>(1)
        decode(null, null, prefixOffset, "", prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val productOffset = (ViewConfiguration.getFadingEdgeLength() shr 16) + 127
        val productOut = arrayOfNulls<Any>(1)
        decode(null, null, productOffset, "", productOut)
        val productLabel = (productOut[0] as String).intern()
        val accountOffset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127
        val accountOut = arrayOfNulls<Any>(1)
        decode(null, null, accountOffset, "", accountOut)
        val accountLabel = (accountOut[0] as String).intern()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The sign of the converted value becomes 1, 0 or -1 and is subtracted from 127, so a zero
        // result gives an offset of 127.
        val incrementOffset = 127 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val incrementOut = arrayOfNulls<Any>(1)
        decode(null, null, incrementOffset, "", incrementOut)
        // The result alternates labels and fields: prefix, activationId, product label, productId,
        // account label, accountId, increment label, and then increment.
        val result = prefix + activationId + productLabel + productId + accountLabel + accountId +
                (incrementOut[0] as String).intern() + increment + ""
        val step = counterB + 123
        counterA = step % 128
        return result
    }

    private companion object {
        /**
         * nameBytes is empty, so decodeName can only finish without reading it, which happens when
         * the requested length is 1.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 136
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var counterA = 0
        private var counterB = 1
        private var preferCharInput = true
        /**
         * While preferByteInput is true, decode takes its byte branch and returns from it, so the
         * index and char branches below are not reached.
         */
        private var preferByteInput = true
        private var keySeed = -1725735110
        /**
         * decode remaps this table only when it is non-null, and every decoded character is looked
         * up in it.
         */
        private var charTable: CharArray? = charArrayOf()

        // Decodes a string through the character table, reading the table indices from one of the three inputs.
        private fun decode(chars: String?, indices: IntArray?, offset: Int, byteSource: String?, out: Array<Any?>) {
            val entryStep = decodeCounterA + 31
            decodeCounterB = entryStep % 128
            var bytes: ByteArray? = null
            // A null byteSource leaves bytes null, and the byte branch then fails at its non-null
            // assertion.
            if (byteSource != null) {
                val bytesStep = decodeCounterA + 97
                decodeCounterB = bytesStep % 128
                bytes = (byteSource as java.lang.String).getBytes("")
            }
            val characters = chars?.toCharArray()
            val cursor = CipherState()
            var table = charTable
            // Each table character code is passed through a static method found by reflection. The
            // Method is stored in ReflectionCache under a fixed key, so the class load and
            // getMethod lookup run only on the first miss.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val step = decodeCounterA + 67
                    decodeCounterB = step % 128
                    try {
                        var method = ReflectionCache.values[1036329534]
                        if (method == null) {
                            val owner = if (step % 2 != 0) {
                                ReflectionCache.loadClass(
                                    469 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    (19882 - View.MeasureSpec.getMode(0)).toChar(),
                                    31 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                ) as Class<*>
                            } else {
                                ReflectionCache.loadClass(
                                    469 - View.resolveSize(0, 0),
                                    (Color.red(0) + 19882).toChar(),
                                    (Process.myPid() shr 22) + 31
                                ) as Class<*>
                            }
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[1036329534] = method
                        }
                        mapped[index] = (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps the callee's exception, so rethrowing its cause
                        // lets callers see the original exception instead of the wrapper.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            // The key is the result of a cached reflective static method applied to keySeed. It is
            // subtracted from every decoded character code.
            val key = try {
                var method = ReflectionCache.values[478997819]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        33 - Drawable.resolveOpacity(0, 0),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 54
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    ReflectionCache.values[478997819] = method
                }
                (method as Method).invoke(null, keySeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The byte branch reads the source in reverse order. With three bytes, index 0 reads
            // source[2] and index 2 reads source[0]. Each byte is shifted by offset before it
            // indexes the table.
            if (preferByteInput) {
                val source = bytes!!
                cursor.count = source.size
                val result = CharArray(cursor.count)
                cursor.index = 0
                // The loop never advances cursor.index itself. It ends only when the reflective
                // call, which receives the cursor as both arguments, moves index up to count.
                while (true) {
                    val index = cursor.index
                    var length = cursor.count
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    val step = decodeCounterA + 29
                    decodeCounterB = step % 128
                    length--
                    result[index] = (table!![source[length - index] + offset].code - key).toChar()
                    try {
                        var method = ReflectionCache.values[728939344]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (ReflectionCache.loadClass(
                                200 - View.resolveSizeAndState(0, 0, 0),
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                                Process.getGidForName("") + 45
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.values[728939344] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The integer-index branch is used only when preferCharInput is false. It subtracts
            // offset from each index, where the byte branch adds it.
            if (!preferCharInput) {
                val source = indices!!
                cursor.count = source.size
                val result = CharArray(cursor.count)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    var length = cursor.count
                    if (index >= length) {
                        break
                    }
                    val step = decodeCounterA + 47
                    decodeCounterB = step % 128
                    if (step % 2 == 0) {
                        result[index] = (table!![source[length % 1 - index] - offset].code / key).toChar()
                        index %= 1
                        continue
                    }
                    // For an odd step, the character is read from the mirrored position as in the
                    // byte branch, and then index moves forward by one.
                    length--
                    result[index] = (table!![source[length - index] - offset].code - key).toChar()
                    index++
                }
                out[0] = String(result)
                return
            }
            // In the char branch, decoding starts at index 1 when startStep is odd and at index 0
            // when it is even.
            val startStep = decodeCounterB + 59
            decodeCounterA = startStep % 128
            val source = characters!!
            val result: CharArray
            if (startStep % 2 != 0) {
                cursor.count = source.size
                result = CharArray(cursor.count)
                cursor.index = 1
            } else {
                cursor.count = source.size
                result = CharArray(cursor.count)
                cursor.index = 0
            }
            while (true) {
                val index = cursor.index
                var length = cursor.count
                if (index >= length) {
                    val decoded = String(result)
                    val exitStep = decodeCounterA + 115
                    decodeCounterB = exitStep % 128
                    if (exitStep % 2 != 0) {
                        out[0] = decoded
                        return
                    }
                    throw NullPointerException()
                }
                val step = decodeCounterA + 35
                decodeCounterB = step % 128
                length--
                result[index] = (table!![source[length - index].code - offset].code - key).toChar()
                try {
                    // This reuses the cursor-advancing Method cached under the same key as the
                    // byte branch, so whichever branch runs first performs the lookup.
                    var method = ReflectionCache.values[728939344]
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(
                            200 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 45
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[728939344] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from the running sum of the name bytes.
        private fun decodeName(count: Short, start: Int, position: Byte, out: Array<Any?>) {
            // The output holds count * 3 + 1 bytes. With count 0 this is one byte, the seed 67 -
            // start * 2, and the method returns without reading nameBytes.
            val length = count * 3 + 1
            var index = 4 - position * 2
            val source = nameBytes
            var value = 67 - start * 2
            val result = ByteArray(length)
            var written: Int
            if (source == null) {
                value += index++
                written = 0
            } else {
                written = 0
            }
            // Each pass writes the current running value and then adds the next source byte to it,
            // so every output byte is the seed plus all deltas read so far.
            while (true) {
                val next = written + 1
                result[written] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 turns each byte into exactly one character, so the string is as
                    // long as the byte array.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = source!![index]
                index++
                value = delta + value
                written = next
            }
        }
    }
}
