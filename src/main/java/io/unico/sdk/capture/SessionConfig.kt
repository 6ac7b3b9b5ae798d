/*
 * Holds a key, three integers and a label, with equality and hashing over all five. Every instance
 * shares the companion counters, which each accessor steps by a constant modulo 128. Several
 * accessors then return their field or throw, depending on the parity of that step. toString
 * builds its text from fragments produced by decode. decode looks up helper methods by reflection
 * through ReflectionCache, gets their names from methodName, and keeps each resolved Method in
 * ReflectionCache.values, so each lookup runs once per key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.math.sign

class SessionConfig(
    private val key: String,
    private val firstValue: Int,
    private val secondValue: Int,
    private val thirdValue: Int,
    private val label: String
) {
    companion object {
        /**
         * Source table for methodName: each byte is added to the running value to give the next
         * name byte.
         */
        private var methodNameBytes: ByteArray? = byteArrayOf()
        private var methodNameSeed = 20
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        /**
         * Every instance shares these counters. Each update is a sum taken modulo 128, so counterA
         * and counterB stay within 0..127.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * decode maps this alphabet through a reflected method and then indexes the mapped copy
         * with each input code.
         */
        private var alphabet: CharArray? = charArrayOf()
        /**
         * decode passes this to a reflected method to get the shift that is subtracted from every
         * decoded character.
         */
        private var alphabetKey = 91495528
        /**
         * decode checks useByteInput first, then useCharInput, and uses the int codes only when
         * both are false.
         */
        private var useCharInput = true
        private var useByteInput = true

        // Decodes an obfuscated string through the alphabet table and writes it to out[0].
        private fun decode(offset: Int, chars: String?, codes: IntArray?, bytes: String?, out: Array<Any?>) {
            val byteInput = bytes?.toByteArray(charset(""))
            val charInput = chars?.toCharArray()
            // cursor holds index and length for the loops below and is passed to a reflected
            // method on every iteration.
            val cursor = CipherState()
            // Each char of alphabet is replaced by the result of a reflected char-to-char method.
            // Later steps index the mapped copy, and alphabet itself is left unchanged.
            var table = alphabet
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val c = table[index]
                    val charValue = try {
                        val values = ReflectionCache.values
                        // The Method is looked up once and cached in ReflectionCache.values under
                        // this key, so later calls skip the class and name lookup.
                        var method = values[-1704588320]
                        if (method == null) {
                            val classId = 1346 - KeyEvent.getModifierMetaStateMask().toByte()
                            val classKey = 36 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val cls = ReflectionCache.loadClass(classId, classKey,
                                    (currentThreadTimeMillis.compareTo(-1L).sign + 32641).toChar()) as Class<*>
                            val lengthKey: Byte = 1
                            val offsetKey = (lengthKey - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // methodName writes the name into name[0]. getMethod then resolves a
                            // method taking one int, which is invoked statically with a null
                            // receiver.
                            methodName(lengthKey.toInt(), offsetKey, offsetKey, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-1704588320] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and the exception itself is rethrown when it has no cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                    index++
                    val step = decodeCounterA + 125
                    decodeCounterB = step % 128
                }
                table = mapped
            }
            val keySeed = alphabetKey
            // shift is the int that a second reflected method returns for alphabetKey.
            val shift = try {
                val values = ReflectionCache.values
                var method = values[-1023055513]
                if (method == null) {
                    val classId = (ViewConfiguration.getPressedStateDuration() shr 16) + 2295
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                    val cls = ReflectionCache.loadClass(classId, globalActionKeyTimeout.compareTo(0L).sign + 41,
                            (degreesSign + 40273).toChar()) as Class<*>
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    methodName(seed.toInt(), seed, seed, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    values[-1023055513] = method
                }
                (method as Method).invoke(null, keySeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The input is read from its last element to its first, so the output is reversed:
            // with three elements, decoded[0] comes from element 2 and decoded[2] from element 0.
            if (useByteInput) {
                // byteInput!! throws NullPointerException when bytes is null and this path is
                // selected.
                cursor.length = byteInput!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                // The loop ends only when cursor.index reaches cursor.length. The reflected call
                // is the only step in the loop that receives the cursor, so that call must move
                // cursor.index.
                while (true) {
                    val index = cursor.index
                    val length = cursor.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    // Each byte plus offset selects a table entry, and shift is subtracted from
                    // that char's code.
                    decoded[index] = (table!![byteInput[length - 1 - index] + offset].code - shift).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values[1172771494]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(3176 - View.combineMeasuredStates(0, 0),
                                    (Process.myPid() shr 22) + 52,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // On this path each char code minus offset selects the table entry, whereas the byte
            // path adds offset.
            if (useCharInput) {
                val step = decodeCounterB + 45
                decodeCounterA = step % 128
                cursor.length = charInput!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    val length = cursor.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    val loopStep = decodeCounterB + 5
                    decodeCounterA = loopStep % 128
                    decoded[index] = (table!![charInput[length - 1 - index].code - offset].code - shift).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values[1172771494]
                        if (method == null) {
                            val classId = 3176 - Color.argb(0, 0, 0, 0)
                            val classKey = 52 - (ViewConfiguration.getTapTimeout() shr 16)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                            method = (ReflectionCache.loadClass(classId, classKey, fractionSign.toChar()) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // This int-code path is reached only when both flags are false, and position advances
            // here directly. For example, with offset 127 a code of 130 selects table entry 3
            // before shift is subtracted.
            var position = 0
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            while (true) {
                cursor.index = position
                position = cursor.index
                val length = cursor.length
                if (position >= length) {
                    break
                }
                decoded[position] = (table!![codes[length - 1 - position] - offset].code - shift).toChar()
                position++
            }
            out[0] = String(decoded)
        }

        @JvmStatic
        fun readKey(args: Array<Any?>, salt: Int, negatedSalt: Int, identityHash: Int): Any? {
            val config = args[0] as SessionConfig
            val snapshot = counterA
            val first = snapshot + 111
            counterB = first % 128
            val key = config.key
            val second = snapshot + 55
            counterB = second % 128
            return key
        }

        // Builds a method name from the name table and writes it to out[0].
        private fun methodName(seed: Int, lengthKey: Byte, offsetKey: Byte, out: Array<Any?>) {
            // Each name byte after the first is the previous byte plus the next source byte, so
            // methodNameBytes stores differences between successive bytes. lengthKey sets the size
            // and offsetKey sets the starting read position.
            val source = methodNameBytes
            var value = 115 - seed * 4
            val size = 1 - lengthKey * 4
            var position = offsetKey * 2 + 4
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // Without a source table, the start value and read position both shift, and source!!
            // below throws if more than one byte is needed.
            if (source == null) {
                value += position
                position++
            }
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                // The byte at index is written before the last-slot check, so a one-byte name
                // reads nothing from source.
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                value = source!![position] + value
                position++
                index = next
            }
        }
    }

    /**
     * Returns thirdValue only when counterB + 43 is even. For example, counterB = 1 gives 44 and
     * returns, while counterB = 0 gives 43 and throws NullPointerException.
     */
    fun thirdValue(): Int {
        val check = counterB + 43
        counterA = check % 128
        if (check % 2 == 0) {
            return thirdValue
        }
        throw NullPointerException()
    }

    /**
     * Identity returns true at once. Otherwise the fields are compared as key, firstValue,
     * secondValue, thirdValue, label, and the first mismatch returns false. The counter updates
     * along the way never change the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is SessionConfig) {
                val step = counterA + 17
                counterB = step % 128
                return false
            }
            if (key != other.key) {
                return false
            }
            if (firstValue != other.firstValue) {
                return false
            }
            if (secondValue != other.secondValue) {
                val step = counterA + 123
                counterB = step % 128
                return false
            }
            if (thirdValue != other.thirdValue) {
                val step = counterA + 7
                counterB = step % 128
                return false
            }
            // Kotlin == on String compares contents, not references.
            return label == other.label
        }
        val step = counterA + 23
        counterB = step % 128
        return true
    }

    override fun hashCode(): Int {
        val step = counterA + 125
        counterB = step % 128
        // Combines the same five fields that equals compares, multiplying by 31 at each step.
        val result = (((key.hashCode() * 31 + firstValue) * 31 + secondValue) * 31 + thirdValue) * 31 +
                label.hashCode()
        // Returns only when check is even. counterA = 0 sets counterB to 125, giving check 136,
        // which returns. counterA = 1 sets counterB to 126, giving check 137, which throws
        // ArithmeticException.
        val check = counterB + 11
        counterA = check % 128
        if (check % 2 == 0) {
            return result
        }
        throw ArithmeticException("/ by zero")
    }

    fun key(): String =
            readKey(arrayOf(this), -761551125, 761551125, System.identityHashCode(this)) as String

    /**
     * Returns label when counterA + 101 is odd, that is, when counterA is even; counterA = 0 gives
     * 101 and returns.
     */
    fun label(): String {
        val check = counterA + 101
        counterB = check % 128
        if (check % 2 != 0) {
            return label
        }
        throw NullPointerException()
    }

    /**
     * The parity check uses the snapshot taken before the first update: an even counterA makes
     * snapshot + 23 odd and returns secondValue, while an odd one throws.
     */
    fun secondValue(): Int {
        val snapshot = counterA
        val step = snapshot + 93
        counterB = step % 128
        val value = secondValue
        val check = snapshot + 23
        counterB = check % 128
        if (check % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * The text is five decoded fragments, placed before key, firstValue, secondValue, thirdValue
     * and label in that order. Each decode offset is a platform-derived value added to 127 or 128,
     * and every fragment is interned.
     */
    override fun toString(): String {
        val beforeKeyOut = arrayOfNulls<Any>(1)
        decode((ViewConfiguration.getScrollBarSize() shr 8) + 127, null, null, "", beforeKeyOut)
        val beforeKey = (beforeKeyOut[0] as String).intern()
        val beforeFirstOut = arrayOfNulls<Any>(1)
        decode((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, null, null, "", beforeFirstOut)
        val beforeFirst = (beforeFirstOut[0] as String).intern()
        val beforeSecondOut = arrayOfNulls<Any>(1)
        decode(127 - Color.red(0), null, null, "", beforeSecondOut)
        val beforeSecond = (beforeSecondOut[0] as String).intern()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val beforeThirdOut = arrayOfNulls<Any>(1)
        decode(128 - globalActionKeyTimeout.compareTo(0L).sign, null, null, "", beforeThirdOut)
        val beforeThird = (beforeThirdOut[0] as String).intern()
        val beforeLabelOut = arrayOfNulls<Any>(1)
        decode(KeyEvent.normalizeMetaState(0) + 127, null, null, "", beforeLabelOut)
        val text = beforeKey + key + beforeFirst + firstValue + beforeSecond + secondValue + beforeThird +
                thirdValue + (beforeLabelOut[0] as String).intern() + label + ""
        // Returns only when counterB + 57 is even, so counterB must be odd. With the initial
        // counterB of 1 the check is 58 and the text is returned.
        val check = counterB + 57
        counterA = check % 128
        if (check % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    /**
     * Always returns firstValue; the second counterB assignment overwrites the first.
     */
    fun firstValue(): Int {
        val snapshot = counterA
        val step = snapshot + 115
        counterB = step % 128
        val value = firstValue
        val next = snapshot + 49
        counterB = next % 128
        return value
    }
}
