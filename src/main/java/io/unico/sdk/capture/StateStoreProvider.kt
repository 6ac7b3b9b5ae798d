/*
 * Supplies the StateStore used by the loader: invoking the object asks ServiceLocator for a
 * registered StateStore and returns it, or throws NotImplementedError whose message is the type's
 * simple name plus a decoded suffix. The private decrypt and methodName follow the same round
 * structure as the loader's companion, with different keys and argument expressions. Both files
 * use the same ReflectionCache keys, so a Method cached by either one is reused by the other.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * As a function type, calling StateStoreProvider() runs invoke; nothing is kept here, so each call
 * resolves through ServiceLocator again.
 */
internal object StateStoreProvider : () -> StateStore {
    // Keys of the string cipher
    private const val firstShiftKey = '\u4d29'
    private const val firstRoundKey = '\u9741'
    private const val secondShiftKey = '\uf6f7'
    private const val secondRoundKey = '\u0987'
    private val nameTable: ByteArray? = byteArrayOf()

    override fun invoke(): StateStore {
        val instance = ServiceLocator.resolve(StateStore::class)
        if (instance != null) {
            // The cast is unchecked at this point; an instance of another type registered under
            // StateStore fails here with ClassCastException.
            return instance as StateStore
        }
        // The message length is 28 minus the mode of a zero MeasureSpec, passed as decrypt's
        // length.
        throw NotImplementedError(StateStore::class.simpleName + decrypt("", 28 - View.MeasureSpec.getMode(0)).intern())
    }

    // Decrypts an obfuscated string literal, two chars per block over 16 rounds
    private fun decrypt(encoded: String, length: Int): String {
        val input = encoded.toCharArray()
        val cursor = CipherState()
        val output = CharArray(input.size)
        cursor.index = 0
        val block = CharArray(2)
        val intType = Int::class.javaPrimitiveType
        // The loop ends only once the reflective cursor call below has moved cursor.index past the
        // input.
        while (cursor.index < input.size) {
            block[0] = input[cursor.index]
            block[1] = input[cursor.index + 1]
            // Starts at 58224 and drops by 40503 per round, reaching -589824 after 16 rounds
            // without Int overflow.
            var sum = 58224
            for (round in 0 until 16) {
                val high = block[1]
                val mixed = (block[0].code + sum) xor
                    ((block[0].code shl 4) + (firstShiftKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shifted = block[0].code ushr 5
                block[1] = try {
                    val cache = ReflectionCache.values
                    var method = cache[-1908366260]
                    if (method == null) {
                        val cipherClass = ReflectionCache.loadClass(
                            3013 - (ViewConfiguration.getTouchSlop() shr 8),
                            45 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                        ) as Class<*>
                        // methodName(-1, 0, 0) traces to the same one-byte name as the loader's
                        // methodName(0, 0, 0), so the cached method is the same function.
                        method = cipherClass.getMethod(methodName(-1, 0, 0), intType, intType, intType, intType)
                        cache[-1908366260] = method
                    }
                    (method as Method).invoke(null, high.code, mixed, shifted, firstRoundKey.code) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflection wrapper exception, so callers see the
                    // round function's own exception.
                    throw e.cause ?: e
                }
                // This half reads the block[1] just written above, so the two updates within a
                // round must run in this order.
                val low = block[0]
                val mixedHigh = (block[1].code + sum) xor
                    ((block[1].code shl 4) + (secondShiftKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shiftedHigh = block[1].code ushr 5
                block[0] = try {
                    val cache = ReflectionCache.values
                    var method = cache[-1908366260]
                    if (method == null) {
                        val length2d = PointF.length(0.0f, 0.0f)
                        val cipherClass = ReflectionCache.loadClass(
                            3013 - (ViewConfiguration.getEdgeSlop() shr 16),
                            45 - (ViewConfiguration.getTouchSlop() shr 8),
                            (if (length2d > 0.0f) 1 else if (length2d == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        method = cipherClass.getMethod(methodName(-1, 0, 0), intType, intType, intType, intType)
                        cache[-1908366260] = method
                    }
                    (method as Method).invoke(null, low.code, mixedHigh, shiftedHigh, secondRoundKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sum -= 40503
            }
            val position = cursor.index
            // The decoded pair goes to the position the cursor held before the reflective call
            // advances it.
            output[position] = block[0]
            output[position + 1] = block[1]
            try {
                val cache = ReflectionCache.values
                var method = cache[-1606477812]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    method = (ReflectionCache.loadClass(
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 210,
                        45 - TextUtils.getOffsetBefore("", 0),
                        (56464 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[-1606477812] = method
                }
                // Moves the cursor to the next block
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are returned; for the error message that length comes from
        // the expression in invoke.
        return String(output, 0, length)
    }

    // Builds the name of the reflective cipher method from the name table
    private fun methodName(offset: Int, seed: Short, countSeed: Int): String {
        // As called with (-1, 0, 0): value is 103, position is 3, size is 1 and last is 0, so the
        // first pass writes byte 103 and returns before reading the table.
        var value = 103 - seed * 3
        val table = nameTable
        var position = offset + 4
        val size = 1 - countSeed * 3
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        // With a null table the first byte comes from position plus last instead of from seed.
        if (table == null) {
            value = position + last
            index = -1
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // Each byte becomes a char with a zero high byte through the String(bytes, hibyte)
                // constructor.
                return java.lang.String(bytes, 0).toString()
            }
            position++
            value += table!![position]
        }
    }
}
