/*
 * Builds a CaptureServiceAction around the CaptureService held by ServiceLocator, and throws
 * NotImplementedError with a decoded name suffix when none is registered. The private decoder
 * works in stages: it translates a copy of a character table, copies a slice of it, maps each char
 * through one of two helpers chosen per input byte, then optionally rotates, reverses and shifts
 * the result. Helper Method objects are looked up by reflection once and kept in
 * ReflectionCache.values under fixed integer keys, so later calls reuse them. A shared CipherState
 * cursor drives the per-char loop, and a reflectively called helper has to move it forward.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ReflectiveActionFactory : () -> CaptureServiceAction {
    /**
     * Byte table read by decodeMethodName; each byte after the first is subtracted from the
     * running value.
     */
    private val methodNameBytes: ByteArray? = byteArrayOf()
    /**
     * Only its low bits are used, masked with 2 or 1, to seed the method-name decoding.
     */
    private val methodNameSeed: Int = 191
    /**
     * Source table for decodeString; the translated copy lives only in a local variable, so
     * translation runs again on every call.
     */
    private var decodeTable: CharArray? = charArrayOf()

    override fun invoke(): CaptureServiceAction = createAction()

    /**
     * Callers must register a CaptureService before invoking this, because a null lookup ends in
     * NotImplementedError rather than a default.
     */
    fun createAction(): CaptureServiceAction {
        val klass = CaptureService::class
        val instance = ServiceLocator.get(klass)
            ?: run {
                val name = klass.simpleName + decodeString("", intArrayOf(), true).intern()
                throw NotImplementedError(name)
            }
        // The cast throws ClassCastException if the locator holds an object of another type under
        // this key.
        return CaptureServiceAction(instance as CaptureService)
    }

    // Decodes an obfuscated string literal through a substitution table and helpers loaded at runtime
    private fun decodeString(encoded: String?, params: IntArray, reverse: Boolean): String {
        // ISO_8859_1 gives one byte per char, so bytes lines up with positions in the slice; a
        // null input skips the per-char mapping stage entirely.
        val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
        val cursor = CipherState()
        val start = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = decodeTable
        if (table != null) {
            val size = table.size
            val translated = CharArray(size)
            for (position in 0 until size) {
                val current = table[position]
                translated[position] = try {
                    val values = ReflectionCache.values
                    // The Method is fetched from the cache first; on a miss it is resolved and
                    // stored under the same key at the end of this block.
                    var method = values[183929420]
                    if (method == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        // The sign of the returned value picks one of three class offsets, 1047,
                        // 1048 or 1049.
                        val helperClass = ReflectionCache.loadClass(
                            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 1048,
                            View.MeasureSpec.getSize(0) + 60,
                            (TextUtils.indexOf("", '0', 0, 0) + 7350).toChar()
                        ) as Class<*>
                        val valueSeed = (methodNameSeed and 2).toByte()
                        val lengthSeed = (valueSeed - 2).toByte()
                        val name = decodeMethodName(valueSeed, lengthSeed, lengthSeed.toShort())
                        // Resolves a static method that takes one int; it is invoked with the char
                        // code and must return a Char.
                        method = helperClass.getMethod(name, Int::class.javaPrimitiveType)
                        values[183929420] = method
                    }
                    (method as Method).invoke(null, current.code) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps InvocationTargetException, so the helper's own
                    // exception reaches the caller; when there is no cause, the original throwable
                    // is rethrown.
                    throw e.cause ?: e
                }
            }
            table = translated
        }
        var chars = CharArray(length)
        // Copies length chars starting at start out of the (possibly translated) table.
        System.arraycopy(table, start, chars, 0, length)
        if (bytes != null) {
            val output = CharArray(length)
            cursor.index = 0
            var previous = '\u0000'
            while (true) {
                val position = cursor.index
                if (position >= length) {
                    chars = output
                    break
                }
                // A byte equal to 1 selects the helper cached under -1886657437; any other byte
                // value selects the one under 1583391445. Both take the current and previous
                // codes.
                if (bytes[position].toInt() == 1) {
                    val current = chars[position]
                    output[position] = try {
                        val values = ReflectionCache.values
                        var method = values[-1886657437]
                        if (method == null) {
                            val classOffset = 962 - TextUtils.indexOf("", '0', 0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val helperClass = ReflectionCache.loadClass(
                                classOffset,
                                44 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (TextUtils.indexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            val valueSeed = (methodNameSeed and 1).toByte()
                            val lengthSeed = (valueSeed - 1).toByte()
                            val name = decodeMethodName(valueSeed, lengthSeed, lengthSeed.toShort())
                            val intType = Int::class.javaPrimitiveType
                            method = helperClass.getMethod(name, intType, intType)
                            values[-1886657437] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = chars[position]
                    output[position] = try {
                        val values = ReflectionCache.values
                        var method = values[1583391445]
                        if (method == null) {
                            val classOffset = KeyEvent.normalizeMetaState(0) + 2970
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val helperClass = ReflectionCache.loadClass(
                                classOffset,
                                44 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (Process.myPid() shr 22).toChar()
                            ) as Class<*>
                            val nameByte: Byte = 0
                            val name = decodeMethodName(nameByte, nameByte, nameByte.toShort())
                            val intType = Int::class.javaPrimitiveType
                            method = helperClass.getMethod(name, intType, intType)
                            values[1583391445] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // previous is read at the current index before the cursor helper runs, so the next
                // position chains on this output.
                previous = output[cursor.index]
                // Nothing else in the loop changes cursor.index, so the loop ends only if this
                // helper advances it; the same cursor object is passed for both arguments.
                try {
                    val values = ReflectionCache.values
                    var method = values[-1833498568]
                    if (method == null) {
                        val classOffset = View.resolveSizeAndState(0, 0, 0) + 141
                        val classLength = View.resolveSizeAndState(0, 0, 0) + 34
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[-1833498568] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Rotates left by rotation, for example "abcde" with rotation 2: chars[3..4] gets "ab" and
        // chars[0..2] gets "cde", giving "cdeab". rotation must not exceed length, otherwise split
        // is negative and arraycopy throws.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        // Builds a reversed copy, for example "cdeab" becomes "baedc"; cursor.index only mirrors
        // the position here.
        if (reverse) {
            val reversed = CharArray(length)
            var position = 0
            while (true) {
                cursor.index = position
                if (position >= length) {
                    break
                }
                reversed[position] = chars[length - position - 1]
                position++
            }
            chars = reversed
        }
        // Subtracts shift from every code, for example 'k' (107) with shift 3 becomes 'h' (104).
        if (shift > 0) {
            var position = 0
            while (true) {
                cursor.index = position
                if (position >= length) {
                    break
                }
                chars[position] = (chars[position].code - shift).toChar()
                position++
            }
        }
        return String(chars)
    }

    // Rebuilds a short method name from the byte table
    private fun decodeMethodName(valueSeed: Byte, lengthSeed: Byte, indexSeed: Short): String {
        var value = valueSeed + 108
        val bytes = methodNameBytes
        var index = 3 - indexSeed * 3
        val length = lengthSeed * 4 + 1
        val output = ByteArray(length)
        val last = length - 1
        var position = 0
        // With no table, the first byte becomes last minus index instead of the seeded value.
        if (bytes == null) {
            value = last + -index
        }
        while (true) {
            index++
            output[position] = value.toByte()
            if (position == last) {
                // The hibyte-0 String constructor turns each byte, taken as unsigned, into a char
                // with code 0 to 255.
                return java.lang.String(output, 0).toString()
            }
            position++
            value += -bytes!![index]
        }
    }
}
