/*
 * Holds an immutable pair of strings with value equality, a combined hash and an accessor for each
 * half, and builds its text form by wrapping the two values in two decoded pieces of text and a
 * closing parenthesis. The companion keeps shared counters that members advance modulo 128, and
 * their parity picks branches in several methods, so a result can depend on earlier calls on any
 * instance. decode builds each piece from the key tables and calls helper methods resolved by
 * reflection through invokeCached, which caches them in ReflectionCache.values under integer keys.
 * decodeName supplies the method names for some of those lookups from nameTable, and none of this
 * shared state is synchronized.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * A two-string value type; first and second are the only fields compared, hashed and printed.
 */
class getSurfaceTexture(private val first: String, private val second: String) {

    /**
     * Identity returns true at once; otherwise only another instance whose first and second are
     * both equal by String equality matches, and null or any other type gives false. The counter
     * writes here never change the answer.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val counter = accessCounter
            accessParity = (counter + 77) % 128
            accessParity = (counter + 105) % 128
            return true
        }
        if (other is getSurfaceTexture) {
            if (first != other.first) {
                accessCounter = (accessParity + 59) % 128
                return false
            }
            if (second == other.second) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Worked case: with accessParity at its initial 1, accessCounter becomes 84 and step is
        // 141, which is odd, so the hash is returned; an even step takes the throwing branch
        // instead.
        accessCounter = (accessParity + 83) % 128
        // For first "a" and second "b" this is 97 * 31 + 98 = 3105.
        val result = first.hashCode() * 31 + second.hashCode()
        val step = accessCounter + 57
        accessParity = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    fun onSystemChangedTypeCameraTimeoutFaceInference(): String {
        // The parity of accessParity + 103 picks the branch: with accessParity 1 the sum is 104,
        // which is even, so second is returned; an odd sum throws NullPointerException.
        val step = accessParity + 103
        accessCounter = step % 128
        if (step % 2 == 0) {
            return second
        }
        throw NullPointerException()
    }

    fun onSystemClosedCameraTimeoutSession(): String {
        // first is returned on every call; the two counter writes only feed later parity checks.
        accessCounter = (accessParity + 43) % 128
        val value = first
        accessParity = (accessCounter + 109) % 128
        return value
    }

    override fun toString(): String {
        // The mask, shift, seed, start and length passed to each decode call are computed at
        // runtime from platform constants and system calls, so the decoded text depends on what
        // those return.
        val prefixMask = (AndroidCharacter.getMirror('0').code + 53).toByte()
        val prefixShift = (42 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toShort()
        val prefixSeed = (ViewConfiguration.getFadingEdgeLength() shr 16) + 1198813651
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val prefixStart = packedPosition.compareTo(0L) + 1525869451
        val prefixLength = (ViewConfiguration.getLongPressTimeout() shr 16) - 16
        val prefixOut = arrayOfNulls<Any>(1)
        decode(prefixMask, prefixShift, prefixSeed, prefixStart, prefixLength, prefixOut)
        // decode leaves a String in the single slot; intern returns the canonical instance of that
        // text.
        val prefix = (prefixOut[0] as String).intern()
        val firstValue = first
        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val middleMask = (actionTimeout.compareTo(0L) + 103).toByte()
        val middleShift = ((ViewConfiguration.getLongPressTimeout() shr 16) + 69).toShort()
        val middleSeed = 1198813627 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val middleStart = Process.getGidForName("") + 1525869460
        val elapsed = SystemClock.elapsedRealtimeNanos()
        val middleLength = -15 - elapsed.compareTo(0L)
        val middleOut = arrayOfNulls<Any>(1)
        decode(middleMask, middleShift, middleSeed, middleStart, middleLength, middleOut)
        // The result is the decoded prefix, first, the decoded middle piece, second and a closing
        // parenthesis, in that order.
        val text = prefix + firstValue + (middleOut[0] as String).intern() + second + ")"
        val step = accessCounter + 107
        accessParity = step % 128
        // The text is returned only when accessCounter + 107 is odd.
        if (step % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * All tables and counters live in the companion, so they are shared by every instance.
         * nameTable and keyTable start as empty arrays and shortTable starts as null.
         */
        private var nameTable: ByteArray? = byteArrayOf()
        private var nameSeed = 113
        private var shortTable: ShortArray? = null
        private var flowCounter = 0
        private var flowParity = 1
        private var accessCounter = 0
        private var accessParity = 1
        private var tableOffsetKey = 1648244268
        private var valueKey = -952950187
        private var charKey = 2142809131
        private var keyTable: ByteArray? = byteArrayOf()
        /**
         * Each use XORs a widened value with this 64-bit constant and then truncates to Int, Short
         * or Byte, so only its low bits affect the result.
         */
        private val XOR_KEY = 0xbf18f3c8c733225aUL.toLong()

        // Looks up a cached reflective method, resolving and caching it on first use,
        // and unwraps the cause of any failure.
        private fun invokeCached(key: Int, args: Array<out Any?>, resolve: () -> Method): Any? {
            // On a cache miss resolve runs once and its Method is stored under key, and later
            // calls with that key reuse it.
            try {
                @Suppress("UNCHECKED_CAST")
                val values = ReflectionCache.values as MutableMap<Any?, Any?>
                var method = values[key]
                if (method == null) {
                    method = resolve()
                    values[key] = method
                }
                // The receiver is null, so every cached method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target, so rethrowing the cause
                // surfaces the original exception; a failure that has no cause is rethrown
                // unchanged.
                throw e.cause ?: e
            }
        }

        // Decodes a string from the key tables into out[0].
        private fun decode(mask: Byte, shift: Short, seed: Int, start: Int, length: Int, out: Array<Any?>) {
            // state carries the read position (AcessoBioListener), the loop index
            // (onErrorAcessoBio) and the current and previous characters between steps.
            val state = DeviceInfoResult()
            val builder = StringBuilder()
            val lengthKey = valueKey
            // The output length first comes from a cached static method given length and valueKey;
            // -1 means it must be read from a table instead.
            var count = invokeCached(210189728, arrayOf(length, lengthKey)) {
                val owner = ReflectionCache.loadClass(
                    102 - KeyEvent.getModifierMetaStateMask().toByte(),
                    38 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    TextUtils.indexOf("", "").toChar()
                ) as Class<*>
                owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            } as Int
            val fromBytes: Boolean
            if (count == -1) {
                val step = flowCounter + 37
                flowParity = step % 128
                fromBytes = true
            } else {
                fromBytes = false
            }
            if (fromBytes) {
                // A local copy of keyTable is transformed byte by byte through another cached
                // method; the copy only decides which branch below runs, and keyTable itself keeps
                // its contents.
                var table = keyTable
                if (table != null) {
                    val step = flowParity + 65
                    flowCounter = step % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = if (step % 2 != 0) 1 else 0
                    while (index < size) {
                        val inner = flowCounter + 31
                        flowParity = inner % 128
                        if (inner % 2 == 0) {
                            decoded[index] = invokeCached(-1125455567, arrayOf(table[index].toInt())) {
                                val owner = ReflectionCache.loadClass(
                                    1819 - TextUtils.indexOf("", ""),
                                    View.MeasureSpec.getSize(0) + 33,
                                    Color.red(0).toChar()
                                ) as Class<*>
                                val low: Byte = -1
                                val high = (-low).toByte()
                                val names = arrayOfNulls<Any>(1)
                                decodeName(low.toInt(), high.toShort(), (high - 1).toByte().toShort(), names)
                                owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            } as Byte
                            index = index ushr 1
                        } else {
                            decoded[index] = invokeCached(-1125455567, arrayOf(table[index].toInt())) {
                                val owner = ReflectionCache.loadClass(
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1819,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 33,
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                ) as Class<*>
                                val low: Byte = -1
                                val high = (-low).toByte()
                                val names = arrayOfNulls<Any>(1)
                                decodeName(low.toInt(), high.toShort(), (high - 1).toByte().toShort(), names)
                                owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            } as Byte
                            index++
                        }
                    }
                    table = decoded
                }
                if (table == null) {
                    // With no byte table, the length comes from shortTable at start plus the
                    // unmasked tableOffsetKey, added to the unmasked valueKey and truncated to a
                    // Short.
                    count = ((shortTable!![start + (tableOffsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (valueKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                } else {
                    val step = flowParity + 45
                    flowCounter = step % 128
                    val bytes = keyTable
                    val offsetKey = tableOffsetKey
                    // Otherwise a cached method maps start and tableOffsetKey to an index into
                    // keyTable, and the length is that byte, unmasked and added to the unmasked
                    // valueKey, truncated to a Byte.
                    val index = invokeCached(210189728, arrayOf(start, offsetKey)) {
                        val owner = ReflectionCache.loadClass(
                            103 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            38 - View.combineMeasuredStates(0, 0),
                            AndroidCharacter.getMirror('0') - 48
                        ) as Class<*>
                        owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Int
                    count = ((bytes!![index].toLong() xor XOR_KEY).toInt().toByte()
                        + (valueKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                }
            }
            // A count of zero or less skips all decoding, so out[0] receives an empty string.
            if (count > 0) {
                // Reading starts here and walks backwards through the table; the byte-table path
                // starts one entry further along.
                val position = start + count - 2 + (tableOffsetKey.toLong() xor XOR_KEY).toInt()
                val extra: Int
                if (fromBytes) {
                    val step = flowParity + 109
                    flowCounter = step % 128
                    extra = 1
                } else {
                    extra = 0
                }
                state.AcessoBioListener = position + extra
                val charSeed = charKey
                // The first character comes from a cached method given state, seed, charKey and
                // the builder; the StringBuilder it returns gets state's current character, which
                // also becomes the previous character for the loop.
                val appended = invokeCached(1462324301, arrayOf(state, seed, charSeed, builder)) {
                    val owner = ReflectionCache.loadClass(
                        2856 - KeyEvent.keyCodeFromString(""),
                        TextUtils.getCapsMode("", 0, 0) + 38,
                        (63891 - TextUtils.getCapsMode("", 0, 0)).toChar()
                    ) as Class<*>
                    val low: Byte = -1
                    val zero = (low + 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeName(low.toInt(), zero.toShort(), zero.toShort(), names)
                    owner.getMethod(
                        names[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                }
                (appended as StringBuilder).append(state.onSystemChangedTypeCameraTimeoutFaceInference)
                state.onSystemClosedCameraTimeoutSession = state.onSystemChangedTypeCameraTimeoutFaceInference
                var table = keyTable
                // This unmasked copy is local and only decides below whether keyTable or
                // shortTable is read.
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes: Boolean
                if (table != null) {
                    val step = flowCounter + 5
                    flowParity = step % 128
                    useBytes = true
                } else {
                    useBytes = false
                }
                state.onErrorAcessoBio = 1
                // The loop runs count − 1 times, appending one character per pass; for count 3 it
                // runs with onErrorAcessoBio at 1 and 2.
                while (state.onErrorAcessoBio < count) {
                    if (useBytes) {
                        // Each new character is the previous character's code plus ((table value +
                        // shift) truncated, XOR mask), so every step is a delta from the character
                        // before it.
                        val value = (keyTable!![state.AcessoBioListener--].toLong() xor XOR_KEY).toInt().toByte()
                        state.onSystemChangedTypeCameraTimeoutFaceInference =
                            (state.onSystemClosedCameraTimeoutSession.code
                                + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.AcessoBioListener--].toLong() xor XOR_KEY).toInt().toShort()
                        state.onSystemChangedTypeCameraTimeoutFaceInference =
                            (state.onSystemClosedCameraTimeoutSession.code
                                + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.onSystemChangedTypeCameraTimeoutFaceInference)
                    state.onSystemClosedCameraTimeoutSession = state.onSystemChangedTypeCameraTimeoutFaceInference
                    state.onErrorAcessoBio++
                }
            }
            out[0] = builder.toString()
        }

        // Decodes a method name from the name table into out[0].
        private fun decodeName(offset: Int, seedFactor: Short, sizeFactor: Short, out: Array<Any?>) {
            // With sizeFactor 0, as in both calls here, size is 1 and last is 0, so the loop
            // stores one byte and returns before it reads nameTable.
            var value = 69 - seedFactor * 3
            val table = nameTable
            val size = 1 - sizeFactor * 2
            var position = offset + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // A null table makes the first byte come from position and last instead of from
            // seedFactor.
            if (table == null) {
                value = -position + last
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // position starts at offset + 4 and is incremented before each read, so the first
                // table read is at offset + 5; each later byte is the previous value minus that
                // table byte.
                val next = table!![position]
                index++
                value = -next + value
            }
        }
    }
}
