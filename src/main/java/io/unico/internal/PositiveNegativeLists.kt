/*
 * Holds two lists of PolarityEntry that Gson reads from the "negative" and "positive" keys, each
 * through PolarityEntryListAdapter, and compares instances by the contents of those lists.
 * toString builds its text from two pieces returned by decodeString, with the positive list
 * between them and the negative list after them. decodeString rebuilds text one character at a
 * time from companion tables under XOR_KEY and calls helper methods found by reflection, which it
 * caches in ReflectionCache.values. unpackLiteral supplies the names of those helper methods. The
 * companion's counters and keys are shared by all calls, and every decodeString call updates the
 * counters.
 */
package io.unico.internal

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

class PositiveNegativeLists {
    /**
     * Gson fills this by reflection, because the class has no constructor for it; reading either
     * lateinit list before that throws UninitializedPropertyAccessException, and this applies to
     * equals, hashCode and toString as well.
     */
    @field:JsonAdapter(PolarityEntryListAdapter::class)
    @SerializedName("negative")
    private lateinit var negative: List<PolarityEntry>

    @field:JsonAdapter(PolarityEntryListAdapter::class)
    @SerializedName("positive")
    private lateinit var positive: List<PolarityEntry>

    /**
     * Returns the stored list reference itself, so callers see the same object that Gson assigned.
     */
    fun negativeEntries(): List<PolarityEntry> {
        return negative
    }

    fun positiveEntries(): List<PolarityEntry> {
        return positive
    }

    /**
     * Two instances are equal when both lists are equal element by element in the same order, as
     * List equality defines it; positive is compared first, so negative is read only when the
     * positive lists match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PositiveNegativeLists) return false

        if (positive != other.positive) return false
        return negative == other.negative
    }

    override fun hashCode(): Int {
        // Mixes the two list hashes in the same order as equals; for example, a positive hash of 2
        // and a negative hash of 5 give 31 * 2 + 5 = 67, so equal instances hash alike.
        var result = positive.hashCode()
        result = 31 * result + negative.hashCode()
        return result
    }

    override fun toString(): String {
        // Each decodeString call writes its text into slot 0 of the one-element array passed last;
        // the arguments combine runtime system values with constants.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val prefix = arrayOfNulls<Any>(1)
        decodeString(
            (Process.myTid() shr 22) - 1670118734,
            (-116 - (Process.myPid() shr 22)).toByte(),
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1259982317,
            -118 - Color.red(0),
            View.resolveSize(0, 0).toShort(),
            prefix
        )
        val positiveText = positive.toString()
        val separator = arrayOfNulls<Any>(1)
        decodeString(
            -1670118774 - TextUtils.indexOf("", '0', 0),
            ExpandableListView.getPackedPositionType(0L).toByte(),
            (ViewConfiguration.getPressedStateDuration() shr 16) - 1259982294,
            View.MeasureSpec.getSize(0) - 118,
            ((Process.getThreadPriority(0) + 20) shr 6).toShort(),
            separator
        )
        // decodeString either fills slot 0 with a String or throws, so the casts only run on a
        // filled slot; the result is prefix, the positive list's text, separator, the negative
        // list's text, then a closing parenthesis.
        return (prefix[0] as String).intern() + positiveText + (separator[0] as String).intern() + negative + ")"
    }

    companion object {
        // Mask applied to every table value and key before use.
        private const val XOR_KEY = -0x532ef950e184ec22L

        /**
         * unpackLiteral reads this array; the init block sets it to an empty array.
         */
        private var cipherKey : ByteArray? = null
        private var cipherSeed = 0
        /**
         * Used only in decodeString's branches where the byte table is null, and it is read with
         * !!.
         */
        private var shortTable : ShortArray? = null
        init {
            cipherKey = byteArrayOf()
            cipherSeed = 135
        }
        /**
         * These two counters hold values in 0..127: each update stores (other counter + constant)
         * % 128, and the parity of such sums chooses branches in decodeString.
         */
        private var opCounterA = 0
        private var opCounterB = 1
        /**
         * Each key is either XORed with XOR_KEY and narrowed, or passed unchanged to a reflective
         * helper.
         */
        private var offsetKey = 1432542770
        private var lengthKey = 511382443
        private var appendKey = 2112941695
        /**
         * Starts as an empty array, not null, so decodeString takes its byte-table branches;
         * decodeString builds copies of it in local variables and does not reassign this field.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string into result[0], using reflectively loaded helpers.
        private fun decodeString(keyA: Int, keyB: Byte, start: Int, count: Int, delta: Short, result: Array<Any?>) {
            // state carries index, count, current and previous between this method and the
            // appending helper.
            val state = CipherState()
            val builder = StringBuilder()
            // The first helper maps (count, lengthKey) to the character count; a Method is looked
            // up only when its cache slot is empty and is then stored under the same integer key.
            var length = try {
                val cache = ReflectionCache.values
                var method = cache[1254337234]
                if (method == null) {
                    val loaded = ReflectionCache.loadClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2915,
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // The name of the method to look up comes from unpackLiteral with keyC 0.
                    unpackLiteral(0, 0, 0, name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1254337234] = method
                }
                (method as Method).invoke(null, count, lengthKey) as Int
            } catch (thrown: Throwable) {
                // Method.invoke wraps the helper's exception in an InvocationTargetException, so
                // the cause is rethrown to surface the helper's own exception.
                throw thrown.cause ?: thrown
            }
            val reversed: Int
            // A result of -1 sets reversed, and the count is then recomputed from a table; any
            // other result is used directly as the count.
            if (length == -1) {
                reversed = 1
            } else {
                opCounterB = (opCounterA + 5) % 128
                reversed = 0
            }
            if (reversed != 0) {
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    // Passes each table byte through a second helper into a new array, which only
                    // the local variable table refers to afterwards.
                    for (j in 0 until size) {
                        val value = table[j]
                        val converted = try {
                            val cache = ReflectionCache.values
                            var method = cache[393966906]
                            if (method == null) {
                                val id = 1577 - TextUtils.indexOf("", "")
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val loaded = ReflectionCache.loadClass(
                                    id,
                                    ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar(),
                                    67 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                unpackLiteral(0, 0, 1, name)
                                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[393966906] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        decoded[j] = converted
                    }
                    opCounterB = (opCounterA + 23) % 128
                    table = decoded
                }
                // Each table entry is XORed with XOR_KEY and narrowed, then the unmasked lengthKey
                // is added and the sum narrowed again, so this length lies in -32768..32767 and
                // the byte branch gives -128..127; for example, a sum of 200 narrowed to a byte
                // becomes -56, so the loop is skipped.
                if (table == null) {
                    length = ((shortTable!![start + (offsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort()
                            + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                } else {
                    val bytes = byteTable
                    val index = try {
                        val cache = ReflectionCache.values
                        var method = cache[1254337234]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 2915,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                38 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            unpackLiteral(0, 0, 0, name)
                            method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1254337234] = method
                        }
                        (method as Method).invoke(null, start, offsetKey) as Int
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                    length = ((bytes!![index].toLong() xor XOR_KEY).toInt().toByte()
                            + (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                }
            }
            // A count of zero or below leaves builder empty, so the text is an empty string.
            if (length > 0) {
                val counter = opCounterA
                val mixed = counter + 57
                opCounterB = mixed % 128
                // For example, when opCounterA is 0, mixed is 57, which is odd, so base = start +
                // length - 2 + the unmasked offsetKey.
                val base = if (mixed % 2 == 0) {
                    (start - length) / 2 * (offsetKey.toLong() and XOR_KEY).toInt()
                } else {
                    start + length - 2 + (offsetKey.toLong() xor XOR_KEY).toInt()
                }
                val extra: Int
                // When the count came from a table, the starting index moves forward by one.
                if (reversed != 0) {
                    opCounterB = (counter + 85) % 128
                    extra = 1
                } else {
                    extra = 0
                }
                state.index = base + extra
                // The third helper receives state, keyA, appendKey and builder and returns the
                // builder; the first character appended is whatever state.current holds after it
                // returns.
                val appender = try {
                    val cache = ReflectionCache.values
                    var method = cache[2050661403]
                    if (method == null) {
                        val id = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1076
                        val marker = (28929 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val loaded = ReflectionCache.loadClass(
                            id,
                            marker,
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 51
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        unpackLiteral(0, 0, 3, name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[2050661403] = method
                    }
                    (method as Method).invoke(null, state, keyA, appendKey, builder)
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
                (appender as StringBuilder).append(state.current)
                state.previous = state.current
                // This unmasked copy only decides hasTable; the loop reads byteTable directly and
                // unmasks each element itself.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (j in 0 until size) {
                        decoded[j] = (table[j].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val hasTable = table != null
                state.count = 1
                // Each further character is derived from the previous one; for example, previous
                // 'A' (65) plus (3 xor 0) gives 'D' (68), and the sum is truncated to a 16-bit
                // char.
                while (state.count < length) {
                    if (hasTable) {
                        val step = opCounterB + 9
                        opCounterA = step % 128
                        val next: Char
                        // In the odd branch the index stays where it is and the previous code is
                        // shifted left; in the other two branches the index is read and then
                        // decremented, so the table is walked backwards.
                        if (step % 2 != 0) {
                            val bytes = byteTable!!
                            val position = state.index
                            state.index = position / 1
                            val value = (bytes[position].toLong() xor XOR_KEY).toInt().toByte()
                            next = (state.previous.code shl ((value.toInt() shr delta.toInt()).toByte().toInt() xor keyB.toInt())).toChar()
                        } else {
                            val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                            next = (state.previous.code + ((value + delta).toByte().toInt() xor keyB.toInt())).toChar()
                        }
                        state.current = next
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor keyB.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            val decodedText = builder.toString()
            val finish = opCounterA + 67
            opCounterB = finish % 128
            // The parity of opCounterA + 67 decides the outcome: an odd sum stores the text in
            // result[0], and an even sum throws NullPointerException without storing anything.
            if (finish % 2 != 0) {
                result[0] = decodedText
                return
            }
            throw NullPointerException()
        }

        // Builds a short method name from cipherKey into result[0].
        private fun unpackLiteral(
            keyA: Int,
            keyB: Int,
            keyC: Int,
            result: Array<Any?>
        ) {
            // With keyB 0, maxSize is 1, so the loop writes one byte, the low 8 bits of 103 +
            // keyC, and returns before it indexes cipherKey.
            val maxSize = 2 * keyB + 1
            var hash = 103 + keyC
            var pos = 4 + keyA * 4
            val tmpBuffer = cipherKey
            val array = ByteArray(maxSize)
            var ind = 0
            // When cipherKey is null, hash absorbs the current pos and pos moves on by one before
            // the loop starts.
            if (tmpBuffer == null) {
                hash += pos++
            }
            while (true) {
                val next = ind + 1
                array[ind] = hash.toByte()
                if (next == maxSize) {
                    // Each byte maps to the char of the same low 8 bits.
                    result[0] = String(array, Charsets.ISO_8859_1)
                    return
                }
                // For maxSize above 1, each later byte adds the next cipherKey entry to the
                // running hash, starting at index 4 + 4 * keyA.
                hash += tmpBuffer!![pos]
                pos++
                ind = next
            }
        }
    }
}
