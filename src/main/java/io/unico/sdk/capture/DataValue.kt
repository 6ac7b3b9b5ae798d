/*
 * Holds one string that Gson fills from the JSON key dataValue, exposes it read-only, and uses it
 * alone for equality, hashing and text. Every member reads and rewrites two companion counters,
 * guardA and guardB, which all instances share. Some branches throw when a counter sum has a given
 * parity, so results depend on earlier calls on any DataValue. toString builds its prefix through
 * decodeString, which finds helper methods by reflection and caches them in
 * ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class DataValue {

    /**
     * No code here assigns this field; Gson writes it by reflection, and reading it before then
     * throws UninitializedPropertyAccessException.
     */
    @SerializedName("dataValue")
    private lateinit var value: String

    val dataValue: String
        get() {
            // From the initial guardB of 1, sum is 92 and even, so the read succeeds, guardA
            // becomes 92 and guardB becomes (92 + 65) % 128 = 29; a successful read always leaves
            // guardB odd.
            val sum = guardB + 91
            var next = sum % 128
            guardA = next
            // an odd counter sum fails on purpose
            if (sum % 2 != 0) {
                throw NullPointerException()
            }
            val _result = this.value
            next += 65
            guardB = next % 128
            return _result
        }

    override fun equals(other: Any?): Boolean {
        // With guardA at its initial 0, sum is 67, guardB becomes 67 and nothing is thrown; for
        // the same instance next becomes 162, guardA 34, and true is returned.
        val sum = guardA + 67
        var next = sum % 128
        guardB = next
        if (sum % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (this === other) {
            next += 95
            guardA = next % 128
            if (next % 2 == 0) {
                return true
            }
            throw NullPointerException()
        }
        // Any object that is not a DataValue, null included, gives false.
        if (other !is DataValue) {
            return false
        }
        // Only the string contents are compared, matching hashCode, which hashes the same field.
        if (value != other.value) {
            val check = guardA + 59
            guardB = check % 128
            if (check % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }
        return true
    }

    override fun hashCode(): Int {
        // From guardB of 1, sum is 16, guardA becomes 16 and the hash of value is returned; an odd
        // sum throws only after the hash is computed.
        val sum = guardB + 15
        guardA = sum % 128
        val _result = value.hashCode()
        if (sum % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return _result
    }

    override fun toString(): String {
        // The scroll bar size is shifted right by 8, so the key moves off its base only when that
        // size reaches 256 or more.
        val decodeKey = 33457 - (ViewConfiguration.getScrollBarSize() shr 8)
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString("", decodeKey, prefixHolder)
        // The decoded prefix is interned and joined with value before guardA is advanced.
        val _result = (prefixHolder[0] as String).intern() + value + ""
        val sum = guardB + 47
        guardA = sum % 128
        return _result
    }

    companion object {
        private var stringTable: ByteArray? = null
        private var keyBase = 0
        private var decodeState = 0
        private var decodeSeed = 0
        private var guardA = 0
        private var guardB = 0
        private var mixKey = 0L

        /**
         * Runs once on class load, before any member reads the counters; guardB starts odd so the
         * first dataValue read passes its check.
         */
        init {
            initStringTable()
            decodeState = 0
            decodeSeed = 1
            guardA = 0
            guardB = 1
            mixKey = 1705470539145112344L
        }

        // decodes a string through methods looked up reflectively in ReflectionCache
        private fun decodeString(str: String?, key: Int, result: Array<Any?>) {
            // str must be non-null; each character is decoded by position into the decoded array.
            val charArray = str!!.toCharArray()
            val wrapped = CipherState()
            wrapped.key = key
            val length = charArray.size
            val decoded = LongArray(length)
            wrapped.index = 0
            decodeState = (decodeSeed + 125) % 128
            // wrapped.index is never incremented in this method, so the loop advances only through
            // the reflectively invoked second method.
            while (wrapped.index < charArray.size) {
                val position = wrapped.index
                val c = charArray[position]
                val charValue: Long
                try {
                    // Lookups are cached by integer key, so loadClass and getMethod run only on a
                    // cache miss.
                    val values = ReflectionCache.values
                    var methodData = values[-811286927]
                    if (methodData == null) {
                        methodData = (ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3115,
                            -16777155 - Color.rgb(0, 0, 0),
                            ((KeyEvent.getMaxKeyCode() shr 16) + 33776).toChar()
                        ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                        values[-811286927] = methodData
                    }
                    charValue = (methodData as Method).invoke(null, c.code, wrapped, wrapped) as Long
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the invoked method; rethrowing the cause
                    // surfaces the original error.
                    throw e.cause ?: e
                }
                // Each result is XORed with mixKey combined with a fixed mask before it is stored.
                decoded[position] = charValue xor (mixKey xor 0x77e3debc8dcd6632L)
                try {
                    val values = ReflectionCache.values
                    var methodData2 = values[2103397338]
                    if (methodData2 == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val classId = java.lang.Long.signum(elapsedCpuTime) + 2245
                        val classGroup = 49 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val methodClass = ReflectionCache.loadClass(
                            classId,
                            classGroup,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                        ) as Class<*>
                        val seed = (stringTable!![2] - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeByteArray(seed.toShort(), seed.toShort(), seed.toInt(), nameHolder)
                        methodData2 = methodClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = methodData2
                    }
                    (methodData2 as Method).invoke(null, wrapped, wrapped)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeSeed = (decodeState + 43) % 128
            }
            // The second pass narrows each stored long to its low 16 bits as a char, again relying
            // on the invoked method to move the index.
            val cArr = CharArray(length)
            wrapped.index = 0
            while (wrapped.index < charArray.size) {
                val position = wrapped.index
                cArr[position] = decoded[position].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var methodData2 = values[2103397338]
                    if (methodData2 == null) {
                        val methodClass = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 2246,
                            49 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (Color.rgb(0, 0, 0) + 16777216).toChar()
                        ) as Class<*>
                        val seed = (stringTable!![2] - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeByteArray(seed.toShort(), seed.toShort(), seed.toInt(), nameHolder)
                        methodData2 = methodClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = methodData2
                    }
                    (methodData2 as Method).invoke(null, wrapped, wrapped)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(cArr)
        }

        // builds a string from running differences over the string table
        private fun decodeByteArray(first: Short, second: Short, offset: Int, result: Array<Any?>) {
            // Output length is 1 - second * 4, the first byte is first * 2 + 121, and each later
            // byte is the previous one minus the next table entry from index 4 - offset * 2 on.
            // With second = 0 the length is 1, only the start byte is written and the loop is
            // skipped.
            val bArr = stringTable
            val count = 1 - second * 4
            var index = 4 - offset * 2
            val start = first * 2 + 121
            val bytes = ByteArray(count)
            var current: Int
            var step = 0
            var position: Int
            var done = false
            if (bArr == null) {
                current = count
                step = index
                position = 0
            } else {
                current = start
                bytes[0] = current.toByte()
                position = 1
                if (position == count) {
                    done = true
                } else {
                    step = bArr[index].toInt()
                }
            }
            while (!done) {
                index++
                current -= step
                bytes[position++] = current.toByte()
                if (position == count) {
                    break
                }
                step = bArr!![index].toInt()
            }
            // each byte becomes one character with a zero high byte
            result[0] = String(bytes, Charsets.ISO_8859_1)
        }

        private fun initStringTable() {
            // Sets the table and keyBase that decodeString and decodeByteArray read later.
            stringTable = ByteArray(0)
            keyBase = 241
        }
    }
}
