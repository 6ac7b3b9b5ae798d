/*
 * Resolves a capture service from DependencyLocator and returns it as a zero-argument function
 * object. If no CaptureServiceDependency is registered, it throws NotImplementedError with a
 * decoded message. The init block sets the table and the three keys, and it throws only if a
 * parity check on the counters fails. decryptString runs a per-char cipher whose index, update and
 * mix steps are methods loaded through ReflectionCache and cached in ReflectionCache.values. Those
 * steps share a CipherState with the loop: its position and value carry state from one call to the
 * next.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

internal object FocusableLambda : Lambda<Any?>(0), Function0<Any?> {
    private var stringTable: ByteArray? = null
    /**
     * decryptString masks this with 0xb to get a decodeString argument: 134 and 0xb is 2.
     */
    private var stringKey: Int = 0
    /**
     * Each of these three keys is xored with the same 64-bit constant and folded into every output
     * char.
     */
    private var keyChar: Char = '\u0000'
    private var keyInt: Int = 0
    private var keyLong: Long = 0L
    /**
     * Only init assigns tempIndexD, so it stays 1. That fixes the parity checks in init and
     * invoke.
     */
    private var tempIndexA: Int = 0
    private var tempIndexB: Int = 0
    private var tempIndexC: Int = 0
    private var tempIndexD: Int = 0

    init {
        initStringTable()
        tempIndexA = 0
        tempIndexB = 1
        tempIndexC = 0
        tempIndexD = 1
        initKeys()
        // 1 + 69 is 70, which is even, so init never reaches the throw.
        val i = tempIndexD + 69
        tempIndexC = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): Any? {
        // 1 + 63 is 64, which is even, so invoke always returns the service from this branch.
        val i = tempIndexD + 63
        tempIndexC = i % 128
        if (i % 2 == 0) {
            val service = createService()
            val i1 = tempIndexD + 27
            tempIndexC = i1 % 128
            return service
        }
        createService()
        throw NullPointerException()
    }

    fun createService(): CaptureService {
        val instance = DependencyLocator.resolve(CaptureServiceDependency::class)
        if (instance != null) {
            val dependency = instance as CaptureServiceDependency
            return CaptureServiceImpl(dependency)
        }
        val simpleName = CaptureServiceDependency::class.simpleName
        // normalizeMetaState(0) yields 0. A thread priority lies in -20..19, so adding 20 gives
        // 0..39, and shifting that by 6 gives 0, which makes the mask 51117.
        val offset = KeyEvent.normalizeMetaState(0)
        val mask = (51117 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
        val out = arrayOfNulls<Any>(1)
        decryptString(offset, mask, "\u0000\u0000\u0000\u0000", "", "", out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    private fun initStringTable() {
        stringTable = ByteArray(0)
        stringKey = 134
    }

    private fun initKeys() {
        keyLong = 6839738066101246680L
        keyInt = -1720131868
        keyChar = '\u9ad8'
    }

    // Decodes a string with a stream cipher whose steps are looked up by reflection through ReflectionCache
    private fun decryptString(offset: Int, mask: Char, seed: String, text: String, key: String, out: Array<Any?>) {
        val i1 = tempIndexB + 63
        tempIndexA = i1 % 128
        val keyChars = key.toCharArray()
        val textChars = text.toCharArray()
        val i2 = tempIndexB + 121
        tempIndexA = i2 % 128
        val seedChars = seed.toCharArray()
        val state = CipherState()
        // The loop rewrites entries of keyCopy and seedCopy at keyIndex on every step, so it works
        // on these copies.
        val keyCopy = CharArray(keyChars.size)
        val seedCopy = CharArray(seedChars.size)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
        System.arraycopy(seedChars, 0, seedCopy, 0, seedChars.size)
        // The key must have at least four chars, because the loop reads keyCopy[position % 4]; the
        // seed needs at least three, because of seedCopy[2].
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        seedCopy[2] = (seedCopy[2].code + offset).toChar()
        val result = CharArray(textChars.size)
        state.position = 0
        // Here the loop advances the position itself, at the end of each step, instead of through
        // a reflected call.
        while (state.position < textChars.size) {
            val i3 = tempIndexA + 15
            tempIndexB = i3 % 128
            val values = ReflectionCache.values
            // The reflected calls derive seedIndex and keyIndex from the state. Both must be valid
            // indexes into seedCopy and keyCopy.
            val seedIndex = try {
                var indexMethod = values[-1733323225]
                if (indexMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 1767,
                        TextUtils.getOffsetAfter("", 0) + 52,
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val name = arrayOfNulls<Any>(1)
                    // A count of 0 gives a length of 1 - 0 * 3 = 1, so decodeString returns after
                    // one byte and never reads the table.
                    decodeString(7.toShort(), b.toShort(), (b + 1).toByte(), name)
                    indexMethod = cls.getMethod(name[0] as String, Any::class.java)
                    values[-1733323225] = indexMethod
                }
                (indexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyIndex = try {
                var indexMethod = values[351683580]
                if (indexMethod == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val length = PointF.length(0.0f, 0.0f)
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1976,
                        35 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                        (58425 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    // 134 and 0xb is 2, so b1 is -1 and the count is 0, which again gives a
                    // one-byte name.
                    val b = (stringKey and 0xb).toByte()
                    val b1 = (b - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(b.toShort(), b1.toShort(), (b1 + 1).toByte(), name)
                    indexMethod = cls.getMethod(name[0] as String, Any::class.java)
                    values[351683580] = indexMethod
                }
                (indexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The key char at position % 4 is multiplied by 32718 and passed with the seed char to
            // the update method, which receives the state to change.
            val keyProduct = keyCopy[state.position % 4].code * 32718
            val seedChar = seedCopy[seedIndex]
            try {
                var updateMethod = values[1203819248]
                if (updateMethod == null) {
                    val classId = 1725 - KeyEvent.getModifierMetaStateMask().toByte()
                    val nameLength = 41 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val cls = ReflectionCache.loadClass(
                        classId,
                        nameLength,
                        (27417 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(b.toShort(), b1.toShort(), (b1 + 1).toByte(), name)
                    updateMethod = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values[1203819248] = updateMethod
                }
                (updateMethod as Method).invoke(null, state, keyProduct, seedChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mix result replaces the seed char at keyIndex, and the key char there takes
            // state.value as it stands after the update call.
            val mixedProduct = keyCopy[keyIndex].code * 32718
            val mixedSeed = seedCopy[seedIndex]
            val charValue = try {
                var mixMethod = values[-439014654]
                if (mixMethod == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val cls = ReflectionCache.loadClass(
                        176 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                        35 - TextUtils.lastIndexOf("", '0', 0),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    mixMethod = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[-439014654] = mixMethod
                }
                (mixMethod as Method).invoke(null, mixedProduct, mixedSeed.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            seedCopy[keyIndex] = charValue
            keyCopy[keyIndex] = state.value
            val position = state.position
            val textChar = textChars[position]
            // The final toInt().toChar() keeps only the low 16 bits. The keyInt term is cut to an
            // Int and then sign-extended, and the keyChar term is cut to 16 bits before widening.
            val mixed = (keyCopy[keyIndex].code xor textChar.code).toLong() xor
                (keyLong xor 0x5eeba1885aae9ad8L) xor
                (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor
                (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()
            result[position] = mixed.toInt().toChar()
            state.position = position + 1
        }
        out[0] = String(result)
    }

    // Builds a reflection member name from the string table
    private fun decodeString(first: Short, second: Short, count: Byte, out: Array<Any?>) {
        // After the first byte, each byte subtracts the next table entry from the byte before it.
        var value = 120 - first
        val table = stringTable
        // Every call in this object passes a count of 0, so the length is 1 and the loop returns
        // before reading the table.
        val length = 1 - count * 3
        var index = second + 4
        val bytes = ByteArray(length)
        var position = 0
        if (table == null) {
            value = -value + length
        }
        while (true) {
            index++
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == length) {
                // Each byte maps to the char with the same low eight bits
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = -table!![index] + value
            position = next
        }
    }
}
