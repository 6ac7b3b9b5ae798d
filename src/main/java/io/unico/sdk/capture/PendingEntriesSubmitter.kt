/*
 * Reads values kept in an EntryStore, appends each to the shared entries list as a StoredEntry,
 * removes them from the store and submits the list, reporting the outcome as a Boolean. The store
 * keys come from decodeString, a 16-round Feistel block decoder whose round keys and round steps
 * use methods looked up by reflection and cached in ReflectionCache.values under fixed slot
 * numbers. decodeName builds the names of those methods as running sums over nameTable. Any
 * Exception raised along the way makes execute return false.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * entries belongs to the caller and is only appended to here, so values from earlier execute calls
 * stay in the list handed to the submitter.
 */
internal class PendingEntriesSubmitter(

    private val store: EntryStore,
    private val submitter: EntrySubmitter,
    private val entries: MutableList<StoredEntry>
) : BooleanTask {

    override fun execute(): Boolean {

        return try {

            val readKey = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 7 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), readKey)
            // Interning makes equal keys the same String instance; a non-String in readKey[0]
            // throws ClassCastException, which the catch turns into false.
            val storedValues = store.read((readKey[0] as String).intern())

            if (storedValues != null) {
                for (value in storedValues) {
                    // Each stored value must be a String; any other element throws, and execute
                    // returns false with entries only partly extended.
                    entries.add(StoredEntry(value as String))
                }
            }

            val removeKey = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), TextUtils.getOffsetBefore("", 0) + 7, removeKey)
            // Removal happens before submission, so if submit fails, returns null or throws, the
            // removed values survive only in entries.
            store.remove((removeKey[0] as String).intern())

            // A null result from submit counts as failure.
            submitter.submit(entries) ?: false
        } catch (e: Exception) {
            // Only Exception is caught; Errors, including those unwrapped from the reflective
            // calls in decodeString, reach the caller.
            return false
        }
    }

    private companion object {
        // Byte table used to build reflected method names
        private var nameTable: ByteArray? = byteArrayOf()

        // Key material for the string decoder
        private var cipherKey: IntArray? = intArrayOf()

        // Decodes an encrypted string constant into out[0]
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            // state carries the two halves and the block index between the rounds and the
            // reflected methods, which receive it as their Any arguments.
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)

            // Each cipherKey element passes through a reflected Int-to-Int method that is resolved
            // at most once, stored in slot -414434691 and reused afterwards.
            var key = cipherKey
            if (key != null) {
                val size = key.size
                val converted = IntArray(size)
                var i = 0
                while (i < size) {
                    val value: Int
                    try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val offset = 2210 - TextUtils.lastIndexOf("", '0')
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val resolved = ReflectionCache.loadClass(
                                offset,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 35,
                                (6493 - TextUtils.getOffsetBefore("", 0)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second, (second + 1).toByte().toInt(), name)
                            method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        value = (method as Method).invoke(null, key[i]) as Int
                    } catch (e: Throwable) {
                        // invoke wraps failures in InvocationTargetException, so the underlying
                        // cause is rethrown instead of the wrapper.
                        throw e.cause ?: e
                    }
                    converted[i] = value
                    i++
                }
                key = converted
            }

            // Requires cipherKey to be non-null; the rounds read expanded[0] through expanded[17],
            // so it must also hold at least 18 values.
            val size = key!!.size
            val expanded = IntArray(size)
            // cipherKey is converted again with the same cached method, and this copy, not key,
            // fills expanded; key only fixes how many values are copied.
            var source = cipherKey
            if (source != null) {
                val sourceSize = source.size
                val converted = IntArray(sourceSize)
                var i = 0
                while (i < sourceSize) {
                    val value: Int
                    try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val offset = View.resolveSize(0, 0) + 2211
                            val complex = TypedValue.complexToFloat(0)
                            val resolved = ReflectionCache.loadClass(
                                offset,
                                35 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 6493).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second, (second + 1).toByte().toInt(), name)
                            method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        value = (method as Method).invoke(null, source[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[i] = value
                    i++
                }
                source = converted
            }
            System.arraycopy(source, 0, expanded, 0, size)

            // Each pass decodes one 64-bit block from data[index] and data[index + 1], so data
            // needs an even size or the second read goes out of bounds.
            state.index = 0
            while (true) {
                var position = state.index
                if (position >= data.size) {
                    // Keeps the first length chars; for example, 4 Ints give 8 chars and a length
                    // of 7 keeps 7 of them.
                    out[0] = String(chars, 0, length)
                    return
                }
                // Splits the Int into its high and low 16 bits; 0x00410042 gives block[0] = 0x0041
                // and block[1] = 0x0042.
                block[0] = (data[position] shr 16).toChar()
                block[1] = data[position].toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                // Reassembling the halves gives back data[position] and data[position + 1] as the
                // left and right words.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // reverse runs on expanded before the rounds and again after them, so every block
                // sits between the same pair of calls.
                BlowfishMath.reverse(expanded)

                // Sixteen Feistel rounds
                for (round in 0 until 16) {
                    // Each round xors a round key into the left half and runs it through
                    // roundFunction, and the method cached in slot -264183923 computes the new
                    // right half from state and that mixed value.
                    state.left = state.left xor expanded[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val value: Int
                    try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val resolved = ReflectionCache.loadClass(
                                2338 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                Color.alpha(0) + 38,
                                (45424 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            ) as Class<*>
                            val second: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeName(57, second, (second + 1).toByte().toInt(), name)
                            method = resolved.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        value = (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }

                // The halves swap every round, so the last swap is undone here before the final
                // two keys are applied.
                val previousLeft = state.left
                state.left = state.right
                val swappedLeft = state.left
                state.right = previousLeft
                val finalRight = previousLeft xor expanded[16]
                state.right = finalRight
                val finalLeft = swappedLeft xor expanded[17]
                state.left = finalLeft
                block[0] = (finalLeft ushr 16).toChar()
                block[1] = finalLeft.toChar()
                block[2] = (finalRight ushr 16).toChar()
                block[3] = finalRight.toChar()
                BlowfishMath.reverse(expanded)

                // The block at index i is written to chars[2i] through chars[2i + 3], which gives
                // two chars per input Int.
                val offset = state.index
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]

                // Advances the state to the next block
                try {
                    // Nothing else in the loop changes state.index, so the loop ends only if the
                    // method in slot -1207453755 moves it to data.size or beyond.
                    val values = ReflectionCache.values
                    var method = values[-1207453755]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val resolved = ReflectionCache.loadClass(
                            2755 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            46 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (MotionEvent.axisFromString("") + 1).toChar()
                        ) as Class<*>
                        val first: Byte = 2
                        val second = (first - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, (second + 1).toByte().toInt(), name)
                        method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-1207453755] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a reflected method name from the byte table into out[0]
        private fun decodeName(first: Byte, second: Byte, third: Int, out: Array<Any?>) {
            // length must be at least 1 for the first write to fit, so third must be zero or
            // negative; a third of -1 gives a 5-byte name.
            val length = 1 - third * 4
            val table = nameTable
            var index = second + 4
            // The first byte is first + 65, and each later byte adds nameTable[index] to the one
            // before, starting at index second + 5 because the index is incremented before each
            // read.
            var value = first + 65
            val bytes = ByteArray(length)
            var position = 0
            // A null nameTable adds second + 4 to the first byte instead; any byte after the first
            // still needs the table.
            if (table == null) {
                value += index
            }
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    // Each byte becomes one char in the range 0..255
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![index]
                position = next
            }
        }
    }
}
