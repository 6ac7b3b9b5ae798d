/*
 * Resolves a capture repository from DependencyLocator and returns it as a zero-argument function
 * object. If no CaptureRepositoryDependency is registered, it throws NotImplementedError instead.
 * The init block must fill the string table and key chars first, since decryptString and
 * decodeString read those fields. decryptString looks up its per-round and advance methods through
 * ReflectionCache and stores each Method in ReflectionCache.values under a fixed integer key, so
 * later calls reuse it. The tempIndex counters are shared by every method, but no branch in this
 * object reads them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

internal object FocusChangedLambda : Lambda<Any?>(0), Function0<Any?> {
    /**
     * decodeString reads this table only after it has written its first byte, so a one-byte name
     * never touches it.
     */
    private var stringTable: ByteArray? = null
    private var stringKey: Int = 0
    /**
     * Per round, keyCharC and keyCharA feed the shifted-left terms, while keyCharD and keyCharB
     * are passed as the last argument of the reflected round method.
     */
    private var keyCharA: Char = '\u0000'
    private var keyCharB: Char = '\u0000'
    private var keyCharC: Char = '\u0000'
    private var keyCharD: Char = '\u0000'
    /**
     * These counters are rewritten modulo 128 inside each method, but no condition here reads
     * them, so they never change a result.
     */
    private var tempIndexA: Int = 0
    private var tempIndexB: Int = 0
    private var tempIndexD: Int = 0
    private var tempIndexE: Int = 0

    /**
     * Kotlin runs this block once, on first access to the object, so the table and keys are set
     * before any method can read them.
     */
    init {
        `init$0`()
        tempIndexA = 0
        tempIndexB = 1
        tempIndexD = 0
        tempIndexE = 1
        initKeys()
        // 0 + 49 gives 49, so tempIndexE ends at 49.
        val i = tempIndexD + 49
        tempIndexE = i % 128
    }

    private fun `init$0`() {
        stringTable = ByteArray(0)
        stringKey = 206
    }

    private fun initKeys() {
        keyCharA = '\u10e5'
        keyCharB = '\u587e'
        keyCharC = '\u2eb6'
        keyCharD = '\uf7b0'
    }

    // Decodes a string by running 16 rounds of a block cipher, looked up by reflection through ReflectionCache, over each pair of chars
    private fun decryptString(text: String, length: Int, out: Array<Any?>) {
        val i1 = tempIndexA + 89
        tempIndexB = i1 % 128
        // The text is consumed two chars at a time, so it needs an even length; with an odd count,
        // the read after index++ throws ArrayIndexOutOfBoundsException.
        val chars = text.toCharArray()
        val cursor = CipherState()
        val result = CharArray(chars.size)
        // The position lives in CipherState rather than a local, because only the reflected
        // advance call moves it forward.
        cursor.position = 0
        val block = CharArray(2)
        while (true) {
            var index = cursor.position
            if (index >= chars.size) {
                // Only the first length chars of result become the string, whatever the input
                // size.
                out[0] = String(result, 0, length)
                return
            }
            val i4 = tempIndexB + 59
            tempIndexA = i4 % 128
            block[0] = chars[index]
            index++
            block[1] = chars[index]
            // The sum starts at 58224 and drops by 40503 after each round, so after 16 rounds it
            // is 58224 - 648048 = -589824. Each round uses the value from before its drop.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val i8 = tempIndexA + 71
                tempIndexB = i8 % 128
                val right = block[1]
                // Only the low 16 bits of the xor with the long constant survive the toChar
                // conversion. That value is added to the left char shifted by 4.
                val mixedLeft = (block[0].code + sum) xor
                    ((block[0].code shl 4) + (keyCharC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shiftedLeft = block[0].code ushr 5
                val values = ReflectionCache.values
                block[1] = try {
                    // Both halves of a round share this cache key, so whichever half finds it
                    // empty first loads the method, and the other half reuses it.
                    var roundMethod = values[-1908366260]
                    if (roundMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 3014,
                            45 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            ExpandableListView.getPackedPositionType(0L).toChar()
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With first and second both 0, the length is 1 - 0 * 4 = 1, so
                        // decodeString returns after one byte without reading the table.
                        decodeString(b.toInt(), b1, b1, name)
                        val intType = Int::class.javaPrimitiveType
                        roundMethod = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                        values[-1908366260] = roundMethod
                    }
                    (roundMethod as Method).invoke(null, right.code, mixedLeft, shiftedLeft, keyCharD.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException. Rethrowing its cause gives the caller the
                    // original exception, and any other failure is rethrown unchanged.
                    throw e.cause ?: e
                }
                // This half reads the block[1] just written above, so swapping the two halves
                // would change every decrypted char.
                val left = block[0]
                val mixedRight = (block[1].code + sum) xor
                    ((block[1].code shl 4) + (keyCharA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shiftedRight = block[1].code ushr 5
                block[0] = try {
                    var roundMethod = values[-1908366260]
                    if (roundMethod == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 3013,
                            44 - MotionEvent.axisFromString(""),
                            Color.red(0).toChar()
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, b1, name)
                        val intType = Int::class.javaPrimitiveType
                        roundMethod = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                        values[-1908366260] = roundMethod
                    }
                    (roundMethod as Method).invoke(null, left.code, mixedRight, shiftedRight, keyCharB.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sum -= 40503
                round++
            }
            val position = cursor.position
            // Both chars of the pair go back to the position they were read from, before the
            // reflected call advances the cursor.
            result[position] = block[0]
            result[position + 1] = block[1]
            try {
                val values = ReflectionCache.values
                var advanceMethod = values[-1606477812]
                if (advanceMethod == null) {
                    advanceMethod = (ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0') + 212,
                        45 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        (56463 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values[-1606477812] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    fun setOnFocusChangedListener(): onFocusChanged {
        // When a CaptureRepositoryDependency is registered, the cast checks its type before it is
        // wrapped.
        val instance = DependencyLocator.resolve(CaptureRepositoryDependency::class)
        if (instance != null) {
            val dependency = instance as CaptureRepositoryDependency
            return CaptureRepositoryImpl(dependency)
        }
        // The error message is the dependency type's simple name followed by the interned result
        // of decryptString.
        val simpleName = CaptureRepositoryDependency::class.simpleName
        val length = -16777188 - Color.rgb(0, 0, 0)
        val out = arrayOfNulls<Any>(1)
        decryptString("", length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Function0 entry point; the counter updates around the call do not affect the returned
     * repository.
     */
    override fun invoke(): Any? {
        val i = tempIndexE + 17
        tempIndexD = i % 128
        val changed = setOnFocusChangedListener()
        val i2 = tempIndexE + 5
        tempIndexD = i2 % 128
        return changed
    }

    // Builds a reflection member name from the string table
    private fun decodeString(offset: Int, first: Byte, second: Byte, out: Array<Any?>) {
        // The first byte is the starting value. Each later byte adds the next table entry to the
        // byte before it, so the bytes form a running sum.
        var value = 103 - second * 4
        val length = 1 - first * 4
        var index = offset + 4
        val table = stringTable
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        // With a null table, the start value is shifted by last, and any name longer than one byte
        // then fails at table!!.
        if (table == null) {
            value = last + value
        }
        while (true) {
            index++
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte maps to the char with the same low eight bits
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val next = table!![index]
            position++
            value = next + value
        }
    }
}
