/*
 * Holds a flow fallback that swaps an error for an empty map, and a private routine that builds a
 * new string from a text, a mask, a key, an offset and a salt. That routine makes one pass per
 * mask character. Each pass asks reflectively loaded static methods for two indices, advances a
 * shared CipherState and gets a replacement character. Each output character is the key character
 * at the second index XORed with the mask character and three fixed values. The methods are cached
 * in ReflectionCache.values under fixed integer keys, so each is looked up on first use and then
 * reused, with names that decodeString builds.
 */
package io.unico.internal

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlinx.coroutines.flow.FlowCollector
import io.unico.sdk.capture.ReflectionCache
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.sdk.capture.CipherState

internal object FilterTextErrorHandler {

    // Fallback for a failed flow: the collector receives an empty map instead of the error.
    internal suspend fun FlowCollector<Map<String, Analysis>>.emitEmptyOnError(e: Throwable) = emit(emptyMap())


    // Decodes an obfuscated string; the helper methods it needs are resolved reflectively and cached by id.
    @Throws
    private fun decrypt(text: String, offset: Int, mask: String, prefix: String, salt: Char): String {
        val data = mask.toCharArray()
        val hash = prefix.toCharArray()
        val cipher = text.toCharArray()
        val keys = CipherState()
        // The key and text are copied before the loop changes them in place.
        val keyBuffer = CharArray(hash.size).also { hash.copyInto(it) }
        val table = CharArray(cipher.size).also { cipher.copyInto(it) }
        // Only the first key char is salted and only the third text char is shifted, so the prefix
        // needs at least one char and the text at least three.
        keyBuffer[0] = (keyBuffer[0].code xor salt.code).toChar()
        table[2] = (table[2].code + offset).toChar()
        // There is one output char per mask char, so the result always has the mask's length.
        val sink = CharArray(data.size)
        keys.index = 0
        // keys is passed to each reflective call, and its index moves forward only at the end of a
        // pass.
        while (keys.index < data.size) {
            val cache: MutableMap<Any?, Any?>
            val tableIndex: Int
            val keyIndex: Int
            val result: Char
            try {
                cache = ReflectionCache.values
                // A missing entry means first use: the owner class is loaded, the method is found
                // by the name from decodeString, and it is stored under the same key.
                var indexMethod = cache[1666896512]
                if (indexMethod == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        threadTime.compareTo(-1L) + 1576,
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        (Process.myTid() shr 22) + 67
                    ) as Class<*>
                    indexMethod = owner.getMethod(
                        decodeString(0, 0, encodeString!!.size.toByte())[0] as String,
                        Any::class.java
                    )
                    cache[1666896512] = indexMethod
                }
                // The returned value indexes table, so it must lie within the text's length.
                tableIndex = (indexMethod as Method).invoke(null, keys) as Int

                var keyMethod = cache[-996840751]
                if (keyMethod == null) {
                    val classId = 3112 - TextUtils.indexOf("", "")
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val realtime = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                        46 - realtime.compareTo(0L)
                    ) as Class<*>
                    keyMethod = owner.getMethod(decodeString(0, 0, 2)[0] as String, Any::class.java)
                    cache[-996840751] = keyMethod
                }
                // keyIndex indexes both keyBuffer and table below, so it must fit both arrays.
                keyIndex = (keyMethod as Method).invoke(null, keys) as Int

                // Key positions 0 to 3 are read in turn, so a key shorter than four chars fails
                // once index % 4 passes its end.
                val mixed = keyBuffer[keys.index % 4].code * 32718
                val tableChar = table[tableIndex]
                var stepMethod = cache[740857616]
                if (stepMethod == null) {
                    val cpuTime = Process.getElapsedCpuTime()
                    val classId = cpuTime.compareTo(0L) + 1330
                    val classKey = (31582 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        42 - zoomTimeout.compareTo(0L)
                    ) as Class<*>
                    stepMethod = owner.getMethod(
                        decodeString(0, 0, 1)[0] as String,
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[740857616] = stepMethod
                }
                (stepMethod as Method).invoke(null, keys, mixed, tableChar.code)

                val mixedKey = keyBuffer[keyIndex].code * 32718
                val nextChar = table[tableIndex]
                var charMethod = cache[1084151365]
                if (charMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        1252 - View.combineMeasuredStates(0, 0),
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                        36 - View.resolveSizeAndState(0, 0, 0)
                    ) as Class<*>
                    charMethod = owner.getMethod(
                        decodeString(0, 0, 0)[0] as String,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[1084151365] = charMethod
                }
                result = (charMethod as Method).invoke(null, mixedKey, nextChar.code) as Char
            } catch (t: Throwable) {
                // Method.invoke wraps a thrown exception in InvocationTargetException, so
                // rethrowing the cause surfaces the original error.
                val cause = t.cause
                if (cause != null) {
                    throw cause
                } else {
                    throw t
                }
            }
            table[keyIndex] = result
            // keys.current, as the reflective calls leave it, becomes the key char for this output
            // char.
            keyBuffer[keyIndex] = keys.current
            val keysVar = keys.index
            val encoded = data[keysVar]
            // The three constant terms are the same on every pass. toInt keeps the low 32 bits of
            // keyInt's term, and toChar keeps the low 16 bits of keyChar's term and of the final
            // value.
            sink[keysVar] = ((keyBuffer[keyIndex].code xor encoded.code).toLong() xor
                    (keyMask xor 0x2d31c7fa8f06bf55L) xor
                    (keyInt.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toLong() xor
                    (keyChar.code.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toChar().code.toLong()).toInt().toChar()
            keys.index = keysVar + 1
        }
        return String(sink)
    }

    // Builds a short name from the byte table; each byte steps down from the seed.
    private fun decodeString(count: Short, start: Byte, seed: Byte): Array<Any?> {
        val resultArray = arrayOfNulls<Any>(1)

        var index = start * 2 + 4
        val filterArray = encodeString
        val expResult = count * 2 + 1
        var filterValue = 113 - seed
        val stringArray = ByteArray(expResult)

        var current: Int
        var written: Int
        if (filterArray == null) {
            written = 0
            current = expResult
        } else {
            current = filterValue
            written = 1
            stringArray[0] = current.toByte()
            if (written != expResult) {
                // For example, start 0 and count 1 give three bytes, built from table entries 4
                // and 5.
                filterValue = filterArray[index].toInt()
            }
        }
        if (written != expResult) {
            while (true) {
                index++
                current -= filterValue
                // toByte keeps only the low 8 bits, so the running value wraps.
                stringArray[written++] = current.toByte()
                if (written == expResult) break
                filterValue = filterArray!![index].toInt()
            }
        }

        // ISO-8859-1 maps each byte to the char with the same unsigned value.
        resultArray[0] = stringArray.toString(Charsets.ISO_8859_1)
        return resultArray
    }
    /**
     * Shared table read by decodeString; decrypt uses its size as the seed for the first name.
     */
    private var encodeString: ByteArray? =
        byteArrayOf()

    /**
     * Fixed operands for decrypt's XOR, each first XORed with the same 64-bit constant.
     */
    private val keyChar = '\ua5ac'
    private val keyMask = 3256603884520914773L
    private val keyInt = -1895383211

}
