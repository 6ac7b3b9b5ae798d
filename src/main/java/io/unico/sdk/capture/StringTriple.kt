/*
 * Holds three strings and gives getters, value equality over all three, a hash and a text form.
 * Every method also advances the shared companion counters callCount and callParity, which the
 * modulo 128 steps keep in 0..127. toString builds its text from three pieces made by
 * decodeString. decodeString looks up its mixing methods by reflection once, caches them in
 * ReflectionCache under fixed keys and reuses them on later calls. The companion init block runs
 * init0 when the class is initialized, so keyValue is set before buildString reads it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class StringTriple(
    private val first: String,
    private val second: String,
    private val third: String
) {

    fun getFirstPart(): String {
        // The counter arithmetic only updates callParity, and the returned value is always first.
        val count = callCount
        val next = count + 31
        callParity = next % 128
        val nextParity = next % 2
        val value = first
        val after = count + 37
        callParity = after % 128
        val afterParity = after % 2
        return value
    }

    fun getThirdPart(): String {
        // The counter arithmetic only updates callParity, and the returned value is always third.
        val count = callCount
        val next = count + 93
        callParity = next % 128
        val nextParity = next % 2
        val value = third
        val after = count + 81
        callParity = after % 128
        val afterParity = after % 2
        return value
    }

    override fun equals(other: Any?): Boolean {
        var count = callCount
        val next = count + 45
        callParity = next % 128
        val nextParity = next % 2
        // Checks identity first, then type, then first, second and third in that order, returning
        // false at the first mismatch.
        if (this === other) {
            count += 115
            callParity = count % 128
            val countParity = count % 2
            return true
        }
        if (other !is StringTriple) {
            return false
        }
        if (this.first != other.first) {
            return false
        }
        if (this.second != other.second) {
            return false
        }
        if (this.third == other.third) {
            val after = callParity + 117
            callCount = after % 128
            val afterParity = after % 2
            return true
        }
        val after = callParity + 11
        callCount = after % 128
        val afterParity = after % 2
        return false
    }

    override fun hashCode(): Int {
        // Which formula is used depends on the counter at call time; with callParity 0, next is
        // 67, which is odd, so the usual 31-multiplier combination of the three hashes is
        // returned.
        val next = callParity + 67
        callCount = next % 128
        return if (next % 2 == 0) {
            ((this.first.hashCode() ushr 49) % this.second.hashCode() / 29) shr this.third.hashCode()
        } else {
            (this.first.hashCode() * 31 + this.second.hashCode()) * 31 + this.third.hashCode()
        }
    }

    override fun toString(): String {
        // A long-press timeout below 65536 ms shifts right by 16 to 0, so the decoded prefix keeps
        // 21 characters.
        val prefixLength = 21 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString("", prefixLength, prefixHolder)
        val prefix = (prefixHolder[0] as java.lang.String).intern()
        val firstValue = this.first
        // combineMeasuredStates(0, 0) is 0, so the separator length is 11.
        val separatorLength = View.combineMeasuredStates(0, 0) + 11
        val separatorHolder = arrayOfNulls<Any>(1)
        decodeString("", separatorLength, separatorHolder)
        val separator = (separatorHolder[0] as java.lang.String).intern()
        val secondValue = this.second
        // As with the prefix, a tap timeout below 65536 ms leaves a length of 28.
        val lastLength = 28 - (ViewConfiguration.getTapTimeout() shr 16)
        val lastHolder = arrayOfNulls<Any>(1)
        decodeString("", lastLength, lastHolder)
        // Text order is prefix, first, separator, second, the last decoded piece, then third.
        val text = prefix + firstValue + separator + secondValue +
            (lastHolder[0] as java.lang.String).intern() + this.third + ""
        val next = callCount + 31
        callParity = next % 128
        val nextParity = next % 2
        return text
    }

    fun getSecondPart(): String {
        // Worked case: callCount 1 gives next 16, which is even, and parity 16 + 123 = 139, which
        // is odd, so second is returned; every other path throws NullPointerException.
        val next = callCount + 15
        var parity = next % 128
        callParity = parity
        if (next % 2 == 0) {
            val value = this.second
            parity += 123
            callCount = parity % 128
            if (parity % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table that buildString steps through after its first byte.
         */
        private var keyValue: ByteArray? = null
        private var codeSeed: Int = 0

        init {
            // Companion initializers run in textual order, so init0 runs before the counters below
            // get their values; init0 does not touch them.
            init0()
        }

        // Shared counters updated on each call
        private var decodeCount: Int = 0
        private var decodeParity: Int = 1
        private var callParity: Int = 0
        private var callCount: Int = 1
        private val keyA: Char = '\u2731'
        private val keyB: Char = '\uf2cf'
        private val keyC: Char = '\ueb9a'
        private val keyD: Char = '\u07bb'

        // Decodes an encoded string into result[0]; each character pair goes through 16 reflective mixing rounds
        private fun decodeString(encoded: String, length: Int, result: Array<Any?>) {
            val charArray = encoded.toCharArray()
            val holder = CipherState()
            val output = CharArray(charArray.size)
            holder.position = 0
            // Holds the pair of characters being mixed; each loop pass reads two input chars, so
            // the encoded text must have an even length or the second read goes out of bounds.
            val tempBuffer = CharArray(2)
            val entry = decodeCount + 33
            decodeParity = entry % 128
            val entryParity = entry % 2

            while (holder.position < charArray.size) {
                var index = holder.position
                tempBuffer[0] = charArray[index]
                index++
                tempBuffer[1] = charArray[index]
                // num starts at a fixed value and drops by a fixed step each round (see the end of
                // the round), so each of the 16 rounds mixes with a different value.
                var num = 58224
                var round = 0
                while (round < 16) {
                    val right = tempBuffer[1]
                    // The key term is recomputed each round from keyC and a fixed 64-bit mask,
                    // truncated to Int and then to a 16-bit char.
                    val mixed = (tempBuffer[0].code + num) xor
                        ((tempBuffer[0].code shl 4) +
                            (keyC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shifted = tempBuffer[0].code ushr 5
                    // The reflected method takes the right char, both mixed terms and keyD, and
                    // returns the new right char; both halves of a round share cache key
                    // -1908366260, so whichever half runs first fills the cache.
                    val newRight: Char = try {
                        val args = arrayOf<Any?>(right.code, mixed, shifted, keyD.code)
                        val values = ReflectionCache.values
                        var method = values.get(-1908366260)
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cls = ReflectionCache.loadClass(
                                3014 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                45 - Color.alpha(0),
                                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameHolder = arrayOfNulls<Any>(1)
                            // With all-zero arguments, buildString makes a one-byte array and
                            // returns without reading keyValue; the resulting name selects the
                            // four-int method.
                            buildString(zero, zero, zero.toInt(), nameHolder)
                            val name = nameHolder[0] as String
                            val intType = Int::class.java
                            method = cls.getMethod(name, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        // Rethrows the cause so callers see the invoked method's own exception
                        // instead of the reflection wrapper.
                        throw th.cause ?: th
                    }
                    // The right char is updated first and the left char is then mixed from that
                    // new right char, so swapping these two halves would change every output pair.
                    tempBuffer[1] = newRight
                    val left = tempBuffer[0]
                    val mixed2 = (tempBuffer[1].code + num) xor
                        ((tempBuffer[1].code shl 4) +
                            (keyA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shifted2 = tempBuffer[1].code ushr 5
                    val newLeft: Char = try {
                        val args = arrayOf<Any?>(left.code, mixed2, shifted2, keyB.code)
                        val values = ReflectionCache.values
                        var method = values.get(-1908366260)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                3012 - TextUtils.lastIndexOf("", '0'),
                                (ViewConfiguration.getTapTimeout() shr 16) + 45,
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameHolder = arrayOfNulls<Any>(1)
                            buildString(zero, zero, zero.toInt(), nameHolder)
                            val name = nameHolder[0] as String
                            val intType = Int::class.java
                            method = cls.getMethod(name, intType, intType, intType, intType)
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    tempBuffer[0] = newLeft
                    num -= 40503
                    round++
                }
                val position = holder.position
                // Writes the finished pair back at the same offset it was read from.
                output[position] = tempBuffer[0]
                output[position + 1] = tempBuffer[1]
                try {
                    // holder.position is not changed anywhere else in this loop, so the loop ends
                    // only if this invoked method advances it.
                    val args = arrayOf<Any?>(holder, holder)
                    val values = ReflectionCache.values
                    var method = values.get(-1606477812)
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = (ReflectionCache.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 211,
                            (Process.myPid() shr 22) + 45,
                            (((Process.getThreadPriority(0) + 20) shr 6) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            // Only the first length chars are kept, so length must not exceed the encoded text's
            // length.
            val decoded = String(output, 0, length)
            val exit = decodeCount + 95
            decodeParity = exit % 128
            // The result is stored only when exit is odd; the even path throws
            // NullPointerException and leaves result[0] unset.
            if (exit % 2 != 0) {
                result[0] = decoded
                return
            }
            throw NullPointerException()
        }

        private fun buildString(
            start: Byte,
            lengthSeed: Byte,
            offset: Int,
            result: Array<Any?>
        ) {
            // The first byte is value; each later byte adds the next table entry to the running
            // value, and the array has 1 - lengthSeed * 3 bytes.
            var value = 103 - offset * 3
            val table = keyValue
            var index = start * 2 + 4
            val size = 1 - lengthSeed * 3
            val bytes = ByteArray(size)
            var count = 0
            // When no table is set, value is replaced by the start index plus size, and index
            // moves one step ahead.
            if (table == null) {
                val previous = index
                index++
                value = previous + size
            }
            while (true) {
                bytes[count] = value.toByte()
                if (++count == size) {
                    // The hibyte constructor with 0 maps each byte to a char in 0..255, so
                    // negative bytes become chars 128..255.
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val step = table!![index]
                index++
                value += step
            }
        }

        private fun init0() {
            keyValue = byteArrayOf()
            codeSeed = 130
        }
    }
}
