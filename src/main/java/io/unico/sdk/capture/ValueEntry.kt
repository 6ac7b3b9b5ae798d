/*
 * Holds a Gson-serialized pair of strings, dataValue and extraValue, and builds equality, hashing
 * and text from both. Every equals, hashCode and toString call reads and rewrites the companion
 * counters start and counter, which all instances share. The parity of those counters picks the
 * branch each call takes, so a result depends on the order of earlier calls. toString gets its
 * fixed text from decode, which runs a 16-round transform over two-char blocks. decode's steps are
 * methods found by reflection, cached in ReflectionCache.values and named through decodeName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class ValueEntry(
    @SerializedName("dataValue")
    private val dataValue: String,
    @SerializedName("extraValue")
    private val extraValue: String
) {

    companion object {
        /**
         * Byte table that decodeName reads; it is assigned from the companion init before any
         * decode runs.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounter = 0
        private var decodeStep = 1
        /**
         * Shared by all instances: equals and hashCode set counter from start, and equals and
         * toString set start from counter, each taken modulo 128.
         */
        private var counter = 0
        private var start = 1
        /**
         * Each key char is XORed with the long constant and narrowed back to a char before it is
         * added into the mix; the Arg chars go in as the fourth reflective argument.
         */
        private var secondRoundKey = '\ue88d'
        private var secondRoundArg = '\u472f'
        private var firstRoundKey = '\ua4e1'
        private var firstRoundArg = '\uf96e'

        /**
         * Runs once when the class loads, so nameBytes is non-null for every later decodeName
         * call.
         */
        init {
            initNameTable()
        }

        // Decodes an encoded string two chars at a time; each round runs through a reflectively resolved method.
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val cursor = CipherState()
            val result = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each block reads two chars, so encoded must have an even length. The cursor moves
            // only inside the reflective call at the end of the block, so the loop relies on that
            // call to advance.
            while (cursor.position < chars.size) {
                var index = cursor.position
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                // sum starts at 58224 and drops by 40503 each round, for example to 17721 in round
                // two and -22782 in round three; Int arithmetic lets it wrap without error.
                var sum = 58224
                decodeCounter = (decodeStep + 95) % 128
                var round = 0
                while (round < 16) {
                    decodeCounter = (decodeStep + 35) % 128
                    val low = block[1]
                    // The new low char comes from the high char: its sum-shifted value XOR its
                    // 4-bit left shift plus the key, together with its 5-bit right shift. These go
                    // with the old low char and firstRoundArg to the cached method.
                    val mixedLow = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (firstRoundKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedLow = block[0].code ushr 5
                    val decodedLow = try {
                        val args = arrayOf<Any?>(low.code, mixedLow, shiftedLow, firstRoundArg.code)
                        val values = ReflectionCache.values
                        // Both rounds use the same cache key, so whichever round first misses
                        // resolves the method and later rounds reuse it.
                        var method = values[-1908366260]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            // Subtracts the sign of the zoom-controls timeout, so a positive
                            // timeout gives 3013. The char seed is 1 minus the sign of the max
                            // volume, so a positive volume gives 0.
                            val classSeed = 3014 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                            val lengthSeed = ExpandableListView.getPackedPositionType(0L) + 45
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                classSeed,
                                lengthSeed,
                                (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // With all-zero seeds, decodeName builds a one-byte name and returns
                            // before it reads the table.
                            decodeName(zero.toShort(), zero.toInt(), zero.toInt(), nameOut)
                            val intType = Int::class.java
                            method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps a thrown exception in InvocationTargetException, so
                        // rethrowing the cause exposes the original one.
                        throw e.cause ?: e
                    }
                    block[1] = decodedLow
                    val high = block[0]
                    val mixedHigh = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (secondRoundKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedHigh = block[1].code ushr 5
                    val decodedHigh = try {
                        val args = arrayOf<Any?>(high.code, mixedHigh, shiftedHigh, secondRoundArg.code)
                        val values = ReflectionCache.values
                        var method = values[-1908366260]
                        if (method == null) {
                            // Color.green(0) is 0, and a pid below 2^22 shifts to 0, so these
                            // seeds then match the first round's 3013 and zero char.
                            val type = ReflectionCache.loadClass(
                                (Process.myPid() shr 22) + 3013,
                                KeyEvent.getDeadChar(0, 0) + 45,
                                Color.green(0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero.toInt(), zero.toInt(), nameOut)
                            val intType = Int::class.java
                            method = type.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The high half is updated from the new low half, so the two halves must be
                    // computed in this order within a round.
                    block[0] = decodedHigh
                    sum -= 40503
                    round++
                }
                val position = cursor.position
                // The decoded pair is stored at the block's start before the cursor call moves
                // position on.
                result[position] = block[0]
                result[position + 1] = block[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val values = ReflectionCache.values
                    // A second method, cached under its own key, takes the cursor object twice and
                    // is the only step that changes cursor.position.
                    var method = values[-1606477812]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val classSeed = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 210
                        val lengthSeed = 44 - TextUtils.indexOf("", '0')
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            classSeed,
                            lengthSeed,
                            (56463 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps the first length chars, so length must not exceed encoded's length or the
            // String constructor throws IndexOutOfBoundsException.
            out[0] = String(result, 0, length)
        }

        /**
         * Builds a string of size 1 - 2*sizeSeed bytes. The first byte comes from valueSeed, and
         * each later byte subtracts the next table byte; the table index starts at 3 -
         * 2*offsetSeed and is incremented before each read.
         */
        private fun decodeName(sizeSeed: Short, offsetSeed: Int, valueSeed: Int, out: Array<Any?>) {
            var index = 3 - offsetSeed * 2
            val size = 1 - sizeSeed * 2
            var value = valueSeed * 2 + 103
            val table = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var pos: Int
            if (table == null) {
                pos = 0
                // Only without a table is the start value mirrored against last; with a table it
                // is kept.
                value = last + -value
            } else {
                pos = 0
            }
            while (true) {
                bytes[pos] = value.toByte()
                index++
                val next = pos + 1
                if (pos == last) {
                    // ISO-8859-1 maps each byte to the char with the same low byte and a zero high byte
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Reached only when size is above one; for a one-byte name the loop returns first.
                val b = table!![index]
                pos = next
                value += -b
            }
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 201
        }
    }

    /**
     * counter becomes (start + 65) % 128. An odd start gives an even sum and the normal path; for
     * example, start 1 gives 66, and an identity match then sets start to 95.
     */
    override fun equals(other: Any?): Boolean {
        var current = start
        val next = current + 65
        var step = next % 128
        counter = step
        if (next % 2 != 0) {
            // Always throws ArithmeticException on this path
            86 / 0
            if (this === other) {
                step += 29
                start = step % 128
                return true
            }
        } else if (this === other) {
            step += 29
            start = step % 128
            return true
        }
        // Only an odd start reaches this point, so start + 97 is even and this returns false, null
        // included; for example, start 1 gives 98.
        if (other !is ValueEntry) {
            current += 97
            counter = current % 128
            return current % 2 != 0
        }
        if (dataValue == other.dataValue) {
            // The later assignment wins, so start ends as (counter + 103) % 128.
            if (extraValue != other.extraValue) {
                val base = counter
                start = (base + 93) % 128
                start = (base + 103) % 128
                return false
            }
            // Equal when both fields match; start is left unchanged on this path.
            return true
        }
        start = (counter + 35) % 128
        return false
    }

    override fun hashCode(): Int {
        // An odd start makes next even and uses 31 * dataValue hash + extraValue hash; for
        // example, start 1 gives 56. An even start takes the division, which throws
        // ArithmeticException when extraValue's hash is 0. hashCode never changes start, so
        // repeated calls take the same branch.
        val next = start + 55
        counter = next % 128
        return if (next % 2 == 0) {
            dataValue.hashCode() * 31 + extraValue.hashCode()
        } else {
            dataValue.hashCode() / 65 / extraValue.hashCode()
        }
    }

    override fun toString(): String {
        // An edge slop below 65536 shifts to 0, giving a prefix length of 41.
        val prefixLength = (ViewConfiguration.getEdgeSlop() shr 16) + 41
        val prefixOut = arrayOfNulls<Any>(1)
        decode("", prefixLength, prefixOut)
        // intern returns the pooled instance of the decoded text.
        val prefix = (prefixOut[0] as String).intern()
        val separatorLength = 12 - Process.getGidForName("")
        val separatorOut = arrayOfNulls<Any>(1)
        decode("", separatorLength, separatorOut)
        val text = prefix + dataValue + (separatorOut[0] as String).intern() + extraValue + ""
        // An even counter makes next odd, so the text is returned and start is set; for example,
        // counter 56 gives 115. An odd counter throws NullPointerException.
        val next = counter + 59
        start = next % 128
        if (next % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

}
