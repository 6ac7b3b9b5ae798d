/*
 * Supplies the ServiceFacade: each call looks up RegisteredService in ServiceLocator and wraps a
 * hit in a new ServiceFacadeImpl, and on a miss it throws NotImplementedError. The error text is
 * the class's simple name plus a suffix from decodeString, which decodes character pairs against
 * charTable after remapping its entries through a static method found by reflection and cached in
 * ReflectionCache.values. decodeChars supplies that method's name from keyBytes. init must set the
 * tables and counters before the first call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * A Kotlin object, so the fields below are initialised once in init, before invoke or create can
 * run; as a () -> ServiceFacade it can be passed wherever a factory function is expected.
 */
internal object ServiceFacadeFactory : () -> ServiceFacade {
    /**
     * Bytes decodeChars walks, subtracting one entry per output byte after the first.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset = 0
    /**
     * The grid decodeString reads pair positions from as row * width + column, so every row and
     * column the pairs produce must fall inside it.
     */
    private var charTable: CharArray? = null
    /**
     * Run through the reflected mapping to give keyChar, the grid width and the modulus of the
     * pair arithmetic.
     */
    private var charKey = '\u0000'
    /**
     * opIndexA and opIndexD are set only in init, while decodeString, invoke and init write
     * opIndexB and opIndexC from sums of them.
     */
    private var opIndexA = 0
    private var opIndexB = 0
    private var opIndexC = 0
    private var opIndexD = 0

    /**
     * initKeys and initCharTable must run before any decode; with opIndexD at 1, the final step
     * stores 122 in opIndexC.
     */
    init {
        initKeys()
        opIndexA = 0
        opIndexB = 1
        opIndexC = 0
        opIndexD = 1
        initCharTable()
        val i = opIndexD + 121
        opIndexC = i % 128
        i % 2
    }

    private fun initKeys() {
        keyBytes = ByteArray(0)
        keyOffset = 104
    }

    private fun initCharTable() {
        charTable = CharArray(0)
        charKey = '\u8abc'
    }

    /**
     * opIndexD stays 1 after init, so i is 76, which is even, and the first branch returns
     * create()'s result while opIndexC becomes 76.
     */
    override fun invoke(): ServiceFacade {
        val i = opIndexD + 75
        opIndexC = i % 128
        if ((if (i % 2 != 0) 84 else 3) == 3) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    /**
     * A new ServiceFacadeImpl is built on every hit, so callers share a facade only if they keep
     * one.
     */
    fun create(): ServiceFacade {
        val service = ServiceLocator.resolve(RegisteredService::class)
        if (service != null) {
            return ServiceFacadeImpl(service as RegisteredService)
        }
        val simpleName = RegisteredService::class.simpleName
        // The length comes from a platform call rather than a literal: a window touch slop below
        // 256 shifts to 0, which makes it 28.
        val length = (ViewConfiguration.getWindowTouchSlop() shr 8) + 28
        val key = (TextUtils.indexOf("", '0', 0) + 32).toByte()
        val out = arrayOfNulls<Any>(1)
        decodeString(length, "", key, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Decodes a string encrypted pairwise against a character table
    private fun decodeString(length: Int, encoded: String?, key: Byte, out: Array<Any?>) {
        // With opIndexA at 0, i1 is 79, which is odd, so the by-zero branch is skipped and a
        // non-null encoded becomes the input characters.
        val i1 = opIndexA + 79
        opIndexB = i1 % 128
        val input: CharArray?
        if ((if (i1 % 2 == 0) 89 else 24) != 24) {
            throw ArithmeticException("/ by zero")
        } else if ((if (encoded != null) 0 else 1) == 0) {
            input = encoded!!.toCharArray()
        } else {
            input = null
        }
        // Holds the pair being decoded: its index, the two characters, and the row and column
        // fields that the reflected helpers fill and the grid branches read.
        val state = CipherState()
        var table = charTable
        if (table != null) {
            var i2 = opIndexA
            val i3 = i2 + 119
            opIndexB = i3 % 128
            val size: Int
            val decodedTable: CharArray
            var j: Int
            // When opIndexA is 0, i3 is 119, which is odd, so j starts at 0 and every entry of a
            // local copy is remapped; charTable itself keeps its stored values, so each call
            // repeats this.
            if ((if (i3 % 2 == 0) 0 else 1) != 0) {
                size = table.size
                decodedTable = CharArray(size)
                j = 0
            } else {
                size = table.size
                decodedTable = CharArray(size)
                j = 1
            }
            i2 += 117
            opIndexB = i2 % 128
            i2 % 2
            while (j < size) {
                val c = table[j]
                val mapped: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    val values = ReflectionCache.values
                    // The mapping method is looked up once and kept in ReflectionCache.values
                    // under a fixed key, and the keyChar lookup below reuses it.
                    var method = values[461659303]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 2011,
                            42 - TextUtils.indexOf("", '0'),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2: Byte = b1
                        val nameOut = arrayOfNulls<Any>(1)
                        // decodeChars with all-zero arguments gives a one-character method name;
                        // the method takes a primitive int and is invoked statically with a null
                        // receiver.
                        decodeChars(b1.toShort(), b2.toShort(), b2.toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        values[461659303] = method
                    }
                    mapped = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[j] = mapped
                j++
            }
            table = decodedTable
        }
        // keyChar is charKey passed through the same mapping; reflective failures are unwrapped so
        // the helper's own exception surfaces.
        val keyChar: Char
        try {
            val args = arrayOf<Any?>(charKey.code)
            val values = ReflectionCache.values
            var method = values[461659303]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    View.getDefaultSize(0, 0) + 2011,
                    43 - TextUtils.indexOf("", ""),
                    KeyEvent.normalizeMetaState(0).toChar()
                ) as Class<*>
                val b1: Byte = 0
                val b2: Byte = b1
                val nameOut = arrayOfNulls<Any>(1)
                decodeChars(b1.toShort(), b2.toShort(), b2.toShort(), nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                values[461659303] = method
            }
            keyChar = (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // An odd length leaves the last character outside the pairs; it is decoded alone by
        // subtracting key, and pairEnd stops the pair loop before it. For length 5, pairEnd is 4
        // and pairs start at 0 and 2.
        val result = CharArray(length)
        val pairEnd: Int
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = (input!![pairEnd].code - key).toChar()
        } else {
            pairEnd = length
        }
        // state.index advances by two up to pairEnd and lives in state so that the reflected
        // helpers can read it.
        if (pairEnd > 1) {
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= pairEnd) {
                    break
                }
                val first = input!![index]
                state.firstChar = first
                val second = input[index + 1]
                state.secondChar = second
                // A doubled character skips the table: with opIndexA at 0 the sum is 109, which is
                // odd, so both characters are shifted down by key.
                if (first == second) {
                    val i3 = opIndexA + 109
                    opIndexB = i3 % 128
                    if (i3 % 2 == 0) {
                        result[index] = (first.code % key).toChar()
                        result[index / 1] = (second.code / key).toChar()
                    } else {
                        result[index] = (first.code - key).toChar()
                        result[index + 1] = (second.code - key).toChar()
                    }
                } else {
                    // Differing characters go to a reflected helper taking state and keyChar;
                    // comparing its result with state.secondColumn picks one of the three grid
                    // rules.
                    val values = ReflectionCache.values
                    val intValue: Int
                    try {
                        val args = arrayOfNulls<Any>(13)
                        args[12] = state
                        args[11] = keyChar.code
                        args[10] = state
                        args[9] = state
                        args[8] = keyChar.code
                        args[7] = state
                        args[6] = state
                        args[5] = keyChar.code
                        args[4] = state
                        args[3] = state
                        args[2] = keyChar.code
                        args[1] = state
                        args[0] = state
                        var method = values[-597457912]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                -16777216 - Color.rgb(0, 0, 0),
                                30 - TextUtils.lastIndexOf("", '0'),
                                (Color.rgb(0, 0, 0) + 16777216).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val paramTypes = arrayOfNulls<Class<*>>(13)
                            paramTypes[0] = Any::class.java
                            paramTypes[1] = Any::class.java
                            paramTypes[2] = intType
                            paramTypes[3] = Any::class.java
                            paramTypes[4] = Any::class.java
                            paramTypes[5] = intType
                            paramTypes[6] = Any::class.java
                            paramTypes[7] = Any::class.java
                            paramTypes[8] = intType
                            paramTypes[9] = Any::class.java
                            paramTypes[10] = Any::class.java
                            paramTypes[11] = intType
                            paramTypes[12] = Any::class.java
                            method = owner.getMethod("", *paramTypes)
                            values[-597457912] = method
                        }
                        intValue = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // On a match, a second reflected helper gives the first character's position,
                    // and the second character's position comes from its own row and column.
                    if (intValue == secondColumn) {
                        val firstPosition: Int
                        try {
                            val args = arrayOfNulls<Any>(11)
                            args[10] = state
                            args[9] = keyChar.code
                            args[8] = state
                            args[7] = keyChar.code
                            args[6] = keyChar.code
                            args[5] = state
                            args[4] = state
                            args[3] = keyChar.code
                            args[2] = keyChar.code
                            args[1] = state
                            args[0] = state
                            var method = values[-1904893869]
                            if (method == null) {
                                val first1 = 174 - Process.getGidForName("")
                                val second1 = TextUtils.lastIndexOf("", '0', 0, 0) + 37
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.loadClass(
                                    first1,
                                    second1,
                                    ((if (elapsedRealtimeNanos < 0L) -1
                                    else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val paramTypes = arrayOfNulls<Class<*>>(11)
                                paramTypes[0] = Any::class.java
                                paramTypes[1] = Any::class.java
                                paramTypes[2] = intType
                                paramTypes[3] = intType
                                paramTypes[4] = Any::class.java
                                paramTypes[5] = Any::class.java
                                paramTypes[6] = intType
                                paramTypes[7] = intType
                                paramTypes[8] = Any::class.java
                                paramTypes[9] = intType
                                paramTypes[10] = Any::class.java
                                method = owner.getMethod("", *paramTypes)
                                values[-1904893869] = method
                            }
                            firstPosition = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondPosition = state.secondRow * keyChar.code + state.secondColumn
                        val currentIndex = state.index
                        result[currentIndex] = table!![firstPosition]
                        result[currentIndex + 1] = table[secondPosition]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // In the same row, each column moves one step left and wraps; adding
                        // keyChar - 1 before the modulo keeps it non-negative, so with width 5,
                        // column 0 becomes 4.
                        if (firstRow == secondRow) {
                            state.firstColumn = (state.firstColumn + keyChar.code - 1) % keyChar.code
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + keyChar.code - 1) % keyChar.code
                            val newSecondColumn = state.secondColumn
                            val currentIndex = state.index
                            result[currentIndex] = table!![firstRow * keyChar.code + firstColumn]
                            result[currentIndex + 1] = table[secondRow * keyChar.code + newSecondColumn]
                        } else {
                            val secondPosition = secondRow * keyChar.code + state.firstColumn
                            val currentIndex = state.index
                            result[currentIndex] = table!![firstRow * keyChar.code + secondColumn]
                            result[currentIndex + 1] = table[secondPosition]
                        }
                    }
                }
                state.index += 2
            }
        }
        // Every character, the odd trailing one included, is XORed with 0x359a before the array
        // becomes the string in out[0].
        var i3 = 0
        while ((if (i3 < length) 70 else 13) == 70) {
            result[i3] = (result[i3].code xor 0x359a).toChar()
            i3++
        }
        out[0] = String(result)
    }

    /**
     * Builds third * 2 + 1 bytes from a start of 100 - second * 2, each later byte subtracting the
     * next keyBytes entry from first * 3 + 4 onward; with third at 0, only the start is written
     * and keyBytes is not read.
     */
    private fun decodeChars(first: Short, second: Short, third: Short, out: Array<Any?>) {
        val bytes = keyBytes
        var position = first * 3 + 4
        var value = 100 - second * 2
        val size = third * 2 + 1
        val decoded = ByteArray(size)
        val last = size - 1
        var count: Int
        if (bytes == null) {
            var next = position
            next++
            count = 0
            value = -position + value
            position = next
        } else {
            count = 0
        }
        while (true) {
            decoded[count] = value.toByte()
            val nextCount = count + 1
            if (count == last) {
                // String(bytes, hibyte) with hibyte 0 turns each byte into the character of its
                // unsigned value.
                out[0] = java.lang.String(decoded, 0).toString()
                return
            }
            val b = bytes!![position]
            position++
            count = nextCount
            value = -b + value
        }
    }
}
