/*
 * Supplies a CaptureStructure on demand. invoke resolves a CaptureDependency from ServiceLocator
 * and wraps it in DefaultCaptureStructure. When no dependency is registered, it throws
 * NotImplementedError with a message made of the dependency's simple name and text that decode
 * produces. decode runs sixteen keyed rounds per character pair, calls a reflected method for each
 * half-round, and reads the four key chars that init fills in. buildName derives that method's
 * name from stringTable. The counter fields are shared by every call on this single object.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object CaptureStructureProvider : Lambda<CaptureStructure>(0), Function0<CaptureStructure> {
    /**
     * Round keys for decode: key0 and key1 feed the update of block[1], and key2 and key3 feed the
     * update of block[0]. initKeys sets them once during init.
     */
    private var key0: Char = '\u0000'
    private var key1: Char = '\u0000'
    private var key2: Char = '\u0000'
    private var key3: Char = '\u0000'
    /**
     * Bookkeeping counters, each rewritten as a sum modulo 128, so they stay in 0..127 while the
     * sums are non-negative. decode touches one pair and invoke touches the other.
     */
    private var decodeCounter: Int = 0
    private var decodeState: Int = 0
    /**
     * Byte source for buildName, set by initTable before anything else in init runs.
     */
    private var stringTable: ByteArray? = null
    private var stringTableKey: Int = 0
    private var invokeCounter: Int = 0
    private var invokeState: Int = 0

    // Decodes an encoded string into result[0]; the cipher rounds are resolved and invoked reflectively.
    private fun decode(encoded: String?, length: Int, result: Array<Any?>) {
        val first = decodeState + 7
        var next = first % 128
        decodeCounter = next
        if (first % 2 != 0) {
            throw NullPointerException()
        }
        val chars: CharArray?
        if (encoded != null) {
            next += 31
            decodeState = next % 128
            if (next % 2 == 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val cursor = CipherState()
        // chars!! makes a null encoded string fail here with NullPointerException. out always has
        // the same size as the input.
        val out = CharArray(chars!!.size)
        cursor.position = 0
        val block = CharArray(2)
        val second = decodeState + 75
        decodeCounter = second % 128
        val remainder = second % 2
        // cursor.position marks the current pair, but nothing in the loop body changes it, so the
        // loop only ends through the reflected call at the end of each pass.
        while (cursor.position < chars.size) {
            val position = cursor.position
            val step = decodeState + 3
            decodeCounter = step % 128
            // sum starts at a fixed value and drops by a fixed step after every round, so each of
            // the 16 rounds mixes with a different sum.
            var sum = 58224
            var round: Int
            if (step % 2 != 0) {
                block[0] = chars[position]
                block[1] = chars[position % 0]
                round = 1
            } else {
                // Each pass reads chars[position] and chars[position + 1], so the input length
                // must be even or the last read runs past the end of the array.
                block[0] = chars[position]
                block[1] = chars[position + 1]
                round = 0
            }
            // Each round first updates block[1] from block[0], then updates block[0] from the new
            // block[1]. Both halves use the same reflected four-int method with different key
            // chars.
            while (round < 16) {
                val right = block[1]
                // The mix value is (block[0] + sum) xor ((block[0] shl 4) + key0 xor a fixed
                // 64-bit constant). toInt().toChar() keeps only the low 16 bits of the keyed term.
                val mixed = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (key0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shifted = block[0].code ushr 5
                val roundKey = key1
                val firstResult: Char = try {
                    // The Method is fetched from ReflectionCache.values. On a miss, its class
                    // comes from ReflectionCache.loadClass and its name from buildName, and the
                    // result is stored back under the same key for later lookups.
                    val values = ReflectionCache.values
                    var method: Any? = values[-1908366260]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            3013 - TextUtils.getTrimmedLength(""),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 45,
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(zero.toShort(), zero.toInt(), zero, nameOut)
                        val name = nameOut[0] as String
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod(name, intType, intType, intType, intType)
                        values[-1908366260] = method
                    }
                    (method as Method).invoke(null, right.code, mixed, shifted, roundKey.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException,
                    // so rethrowing the cause surfaces the target's own exception. Errors raised
                    // before the invoke have no cause and are rethrown as they are.
                    throw e.cause ?: e
                }
                block[1] = firstResult
                val left = block[0]
                val mixed2 = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (key2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shifted2 = block[1].code ushr 5
                val roundKey2 = key3
                val secondResult: Char = try {
                    val values = ReflectionCache.values
                    // This half-round uses the same cache key as the first, so both halves share
                    // one Method once either half has loaded it.
                    var method: Any? = values[-1908366260]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            3013 - View.MeasureSpec.getSize(0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 45,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(zero.toShort(), zero.toInt(), zero, nameOut)
                        val name = nameOut[0] as String
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod(name, intType, intType, intType, intType)
                        values[-1908366260] = method
                    }
                    (method as Method).invoke(null, left.code, mixed2, shifted2, roundKey2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = secondResult
                // sum moves only after both halves, so the two updates within one round use the
                // same sum.
                sum -= 40503
                round += 1
            }
            // The decoded pair is written back at the pair's start index.
            val base = cursor.position
            out[base] = block[0]
            out[base + 1] = block[1]
            // This call gets cursor as both arguments, and its Method is cached under its own key,
            // separate from the round method.
            try {
                val values = ReflectionCache.values
                var method: Any? = values[-1606477812]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        210 - TextUtils.indexOf("", '0'),
                        Color.argb(0, 0, 0, 0) + 45,
                        ((KeyEvent.getMaxKeyCode() shr 16) + 56463).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values[-1606477812] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars become the result, so a length above the input size makes
        // the String constructor throw IndexOutOfBoundsException.
        result[0] = String(out, 0, length)
    }

    // Builds a member name from the string table; each byte becomes one character.
    private fun buildName(seed: Short, length: Int, offset: Byte, result: Array<Any?>) {
        // The name is a running sum: value starts from seed, and each later byte adds the next
        // stringTable entry, with the first read at index 4 - offset * 2. With seed, length and
        // offset all 0, as decode passes them, size is 1, and the loop writes the starting byte
        // and returns before any table read.
        var value = seed * 2 + 103
        var tableIndex = 3 - offset * 2
        val table = stringTable
        val size = length * 2 + 1
        val out = ByteArray(size)
        var idx = -1
        val lastIdx = size - 1
        // A null table works only when size is 1; a longer name reaches table!! and throws.
        if (table == null) {
            value = lastIdx + tableIndex
            idx = -1
        }
        while (true) {
            idx += 1
            out[idx] = value.toByte()
            tableIndex += 1
            if (idx == lastIdx) {
                val sb = StringBuilder()
                var i = 0
                while (i < out.size) {
                    // Masking with 0xFF turns negative bytes into chars 128..255 instead of
                    // sign-extended values.
                    sb.append((0xFF and out[i].toInt()).toChar())
                    i++
                }
                result[0] = sb.toString()
                return
            }
            value = table!![tableIndex] + value
        }
    }

    /**
     * stringTable becomes an empty array, not null, so buildName can only finish when the
     * requested name is one byte long.
     */
    private fun initTable() {
        stringTable = ByteArray(0)
        stringTableKey = 48
    }

    private fun initKeys() {
        key2 = '\u8f7e'
        key3 = '\ufd8b'
        key0 = '\u0812'
        key1 = '\ud473'
    }

    /**
     * As object initialisation, this sets up the table, resets both counter pairs and loads the
     * keys before invoke or decode can run.
     */
    init {
        initTable()
        decodeCounter = 0
        decodeState = 1
        invokeCounter = 0
        invokeState = 1
        initKeys()
        val seed = invokeState + 117
        invokeCounter = seed % 128
        if (seed % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Hands the call to createStructure; the counter arithmetic around that call does not affect
     * the returned value.
     */
    override fun invoke(): CaptureStructure {
        val first = invokeCounter + 33
        invokeState = first % 128
        val parity = first % 2
        val fact = createStructure()
        val second = invokeState + 65
        invokeCounter = second % 128
        val m = second % 2
        return fact
    }

    /**
     * Returns a DefaultCaptureStructure over whatever ServiceLocator resolves for
     * CaptureDependency. If nothing is registered, it throws NotImplementedError instead of
     * returning, with a message suffix produced by decode.
     */
    fun createStructure(): CaptureStructure {
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
        if (dependency != null) {
            return DefaultCaptureStructure(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28
        val message = arrayOfNulls<Any>(1)
        decode("", length, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }
}
