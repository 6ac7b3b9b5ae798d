/*
 * RecordList holds a list of LogEvent records and gives it value semantics: equals and hashCode
 * defer to the list, and toString joins a prefix built by the companion's decode with the list
 * text and a closing parenthesis. decode builds a string from a slice of the chars table, passing
 * characters through static methods looked up reflectively and cached in ReflectionCache under
 * integer keys; decodeLiteral supplies those method names from encodedBytes. The companion
 * counters hintIndex, xIndex, stateA and stateB are shared static state that every call updates
 * modulo 128 without locking, and their parity picks branches in toString and decode.
 */
package io.unico.internal

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

class RecordList(
    @SerializedName("records") private val records: List<LogEvent>
) {
    /**
     * Identical references return true at once; otherwise another RecordList is equal when its
     * list is equal element by element and in the same order.
     */
    override fun equals(other: Any?): Boolean {
        // Updates the shared counters only; the counters never change the result of equals.
        xIndex = (hintIndex + 27) % 128
        if (this === other) {
            hintIndex = (xIndex + 73) % 128
            return true
        }
        // Null and objects of any other type fall through to false.
        if (other is RecordList) {
            if (records == other.records) {
                return true
            }
            hintIndex = (xIndex + 37) % 128
        }
        return false
    }

    /**
     * Returns the list's hash, so two RecordLists that equals calls equal also hash alike, as
     * hash-based collections need.
     */
    override fun hashCode(): Int {
        xIndex = (hintIndex + 17) % 128
        val hashCode = records.hashCode()
        hintIndex = (xIndex + 121) % 128
        return hashCode
    }

    override fun toString(): String {
        // A one-element array acts as an out parameter, because decode returns nothing and writes
        // its string into slot 0.
        val out = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, out)
        // The prefix is interned, and the list adds its own bracketed text, so two records give
        // text of the form prefix, then [a, b], then a closing parenthesis.
        val text = (out[0] as String).intern() + records + ")"
        xIndex = (hintIndex + 79) % 128
        // An odd counter returns the text here, before the next statement runs.
        if (xIndex % 2 != 0) {
            return text
        }
        39 / 0
        return text
    }

    companion object {
        /**
         * Source bytes for decodeLiteral; decodeLiteral reads from this array only when it is not
         * null.
         */
        private var encodedBytes: ByteArray? = null
        private var counter: Int = 0
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * hintIndex and xIndex feed each other across equals, hashCode and toString, and each
         * update keeps them in 0 to 127.
         */
        private var hintIndex: Int = 0
        private var xIndex: Int = 1
        /**
         * Character table that decode maps and then slices.
         */
        private var chars: CharArray? = null

        /**
         * Sets the starting counter values and replaces both arrays with empty ones before any
         * method runs.
         */
        init {
            encodedBytes = byteArrayOf()
            counter = 76
            stateA = 0
            stateB = 1
            hintIndex = 0
            xIndex = 1
            chars = charArrayOf()
        }

        // Decodes an obfuscated string from the char table; the result is stored in out[0].
        private fun decode(encoded: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // The parity of the new stateB chooses the path: when it is odd the string is built,
            // and when it is even nothing is written to out and a NullPointerException is thrown
            // at the end.
            stateB = (stateA + 43) % 128
            if (stateB % 2 != 0) {
                // ISO-8859-1 turns each char into one byte, so bytes[i] is the flag for result[i].
                val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
                val cursor = CipherState()
                // params must hold at least four entries: start, length, shift and rotation, in
                // that order.
                val start = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table: CharArray? = chars
                // A null table skips the mapping pass.
                if (table != null) {
                    val size = table.size
                    val mappedTable = CharArray(size)
                    var position = 0
                    while (position < size) {
                        val original = table[position]
                        // Each transform is resolved reflectively once and cached by its key.
                        mappedTable[position] = try {
                            val args = arrayOf<Any?>(original.code)
                            val cache = ReflectionCache.values
                            // Only the first call does the reflective lookup, which loads the
                            // class and takes the method name from decodeLiteral with seed 2;
                            // later characters reuse the cached Method.
                            var method: Any? = cache[782941219]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.resolveSize(0, 0) + 2166,
                                    View.MeasureSpec.getMode(0).toChar(),
                                    51 - View.resolveSize(0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(0, 0, 2, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(782941219, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Unwraps the reflection wrapper, so callers see the exception the
                            // invoked method threw.
                            throw e.cause ?: e
                        }
                        position++
                    }
                    table = mappedTable
                }
                var result = CharArray(length)
                // Copies table[start until start + length]; a window that runs past the table
                // throws.
                System.arraycopy(table, start, result, 0, length)
                // The per-character pass runs only when encoded is not null.
                if (bytes != null) {
                    stateA = (stateB + 3) % 128
                    val mapped = CharArray(length)
                    cursor.index = 0
                    var previous = '\u0000'
                    // The loop does not increment the index itself; cursor.index moves only
                    // through the reflective step at the end of each pass, and the loop ends when
                    // it reaches length.
                    while (true) {
                        val index = cursor.index
                        if (index >= length) {
                            result = mapped
                            break
                        }
                        stateB = (stateA + 21) % 128
                        // A flag byte of 1 picks one two-argument transform and any other value
                        // picks another; both take the current char and the previous output char,
                        // so each result depends on the one before it.
                        if (bytes[index].toInt() == 1) {
                            val current = result[index]
                            mapped[index] = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectionCache.values
                                var method: Any? = cache[958688991]
                                if (method == null) {
                                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val type = ReflectionCache.loadClass(
                                        (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1129,
                                        (android.os.Process.getGidForName("") + 2810).toChar(),
                                        Color.blue(0) + 47
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeLiteral(0, 0, 1, name)
                                    method = type.getMethod(
                                        name[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache.put(958688991, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            val current = result[index]
                            mapped[index] = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectionCache.values
                                var method: Any? = cache[446475258]
                                if (method == null) {
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val type = ReflectionCache.loadClass(
                                        245 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                        (TextUtils.indexOf("", '0') + 1).toChar(),
                                        (android.os.Process.myTid() shr 22) + 52
                                    ) as Class<*>
                                    method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    cache.put(446475258, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // Records this output as the previous char for the next position before
                        // the cursor moves.
                        previous = mapped[cursor.index]
                        // Advances the cursor through a reflectively resolved step.
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionCache.values
                            var method: Any? = cache[2132729809]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    581 - TextUtils.lastIndexOf("", '0'),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    48 - Color.alpha(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(2132729809, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The parity of stateA picks the rotation branch.
                if (rotation > 0) {
                    stateA = (stateB + 21) % 128
                    if (stateA % 2 != 0) {
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 1, length)
                        val end = length + rotation
                        System.arraycopy(copy, 1, result, end, rotation)
                        System.arraycopy(copy, rotation, result, 1, end)
                    } else {
                        // Rotates left by rotation, which must not exceed length: for abcde and
                        // rotation 2, split is 3, ab goes to positions 3 and 4 and cde to 0
                        // through 2, giving cdeab.
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val split = length - rotation
                        System.arraycopy(copy, 0, result, split, rotation)
                        System.arraycopy(copy, rotation, result, 0, split)
                    }
                }
                // Reverses the first length chars, so abc becomes cba; the cursor is set and read
                // back at each step.
                if (reverse) {
                    stateA = (stateB + 83) % 128
                    val reversed = CharArray(length)
                    var position = 0
                    while (true) {
                        cursor.index = position
                        position = cursor.index
                        if (position >= length) {
                            break
                        }
                        reversed[position] = result[length - position - 1]
                        position++
                    }
                    result = reversed
                }
                // Subtracts the shift from every char code, so e with a shift of 2 becomes c.
                if (shift > 0) {
                    stateB = (stateA + 47) % 128
                    var position = 0
                    while (true) {
                        cursor.index = position
                        position = cursor.index
                        if (position >= length) {
                            break
                        }
                        result[position] = result[position] - params[2]
                        position++
                    }
                }
                out[0] = String(result)
                return
            }
            throw java.lang.NullPointerException()
        }

        // Builds a short string from encodedBytes; the result is stored in out[0].
        private fun decodeLiteral(lengthSeed: Byte, offsetSeed: Byte, valueSeed: Int, out: Array<Any?>) {
            // The first byte code is valueSeed * 2 + 97, so seeds 0, 1 and 2, the only seeds
            // decode passes, give 97, 99 and 101.
            val first = valueSeed * 2 + 97
            val source = encodedBytes
            // With offsetSeed 0 reading starts at index 4, and with lengthSeed 0 the literal is
            // one byte long.
            var position = 4 - offsetSeed * 4
            val size = lengthSeed * 4 + 1
            val literal = ByteArray(size)
            var accumulator = size - 1
            run decoding@{
                var step: Int
                var index: Int
                val last: Int
                // With no source the loop starts at slot 0 and subtracts position from the
                // accumulator once.
                if (source == null) {
                    step = position
                    index = 0
                    last = accumulator
                } else {
                    literal[0] = first.toByte()
                    index = 1
                    // A one-byte literal is complete after its first byte, so every call from
                    // decode yields a single character.
                    if (0 == accumulator) {
                        return@decoding
                    }
                    step = source[position].toInt()
                    last = accumulator
                    accumulator = first
                }
                // Each further byte is the running accumulator minus the next source byte; the
                // loop stops after writing slot last.
                while (true) {
                    position++
                    val current = index
                    accumulator -= step
                    literal[current] = accumulator.toByte()
                    index = current + 1
                    if (current == last) {
                        break
                    }
                    step = source!![position].toInt()
                }
            }
            // This String constructor uses 0 as the high byte of every char, so each char equals
            // its byte value from 0 to 255.
            out[0] = java.lang.String(literal, 0)
        }
    }
}
