/*
 * Supplies the registered FeatureFlags when the object is invoked as a function. invoke delegates
 * to resolveFeatureFlags, which asks ServiceLocator for an instance bound to the FeatureFlags type
 * and casts it. When nothing is bound, it throws NotImplementedError with a message built from the
 * type's simple name and text produced by decode. decode runs a two-char block transform whose
 * round and step methods are loaded by reflection and cached in ReflectionCache.values. It uses
 * the four key chars that init sets, and decodeName builds the reflective method names.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0

@Suppress("DEPRECATION")
internal object FeatureFlagsProvider : Function0<FeatureFlags> {

    /**
     * Key chars for decode's two half-rounds. init fills them through initKeys before any member
     * of the object can run.
     */
    private var firstShiftKey = '\u0000'
    private var firstMixKey = '\u0000'
    private var secondShiftKey = '\u0000'
    private var secondMixKey = '\u0000'

    /**
     * Byte table that decodeName subtracts from its running value. A null table takes decodeName's
     * other branch instead.
     */
    private val nameTable: ByteArray? = byteArrayOf()

    init {
        initKeys()
    }

    private fun initKeys() {
        secondShiftKey = '\u1069'
        secondMixKey = '\ud058'
        firstShiftKey = '\u0d8d'
        firstMixKey = '\u4f0c'
    }

    /**
     * Lets the object be passed wherever a () -> FeatureFlags is expected. Each call resolves
     * again and caches no instance.
     */
    override operator fun invoke(): FeatureFlags = resolveFeatureFlags()

    fun resolveFeatureFlags(): FeatureFlags {
        // The lookup is by KClass. A non-null result is cast to FeatureFlags, so a binding of
        // another type fails here with ClassCastException.
        val instance = ServiceLocator.resolve(FeatureFlags::class)
        if (instance != null) {
            return instance as FeatureFlags
        }
        val simpleName = FeatureFlags::class.simpleName
        // View.combineMeasuredStates(0, 0) is 0, so decode is asked for 28 chars. A null
        // simpleName is printed as "null" by the nullable plus.
        throw NotImplementedError(simpleName + decode("", 28 - View.combineMeasuredStates(0, 0)).intern())
    }

    // Deciphers an obfuscated string two chars at a time over 16 rounds and keeps
    // the first length chars.
    private fun decode(encoded: String, length: Int): String {
        val source = encoded.toCharArray()
        val state = CipherState()
        val result = CharArray(source.size)
        state.index = 0
        val block = CharArray(2)
        // Reads the source in pairs, so it expects an even count of chars. state.index is moved on
        // only by the reflective step at the end of each pair, never in this loop.
        while (state.index < source.size) {
            val position = state.index
            block[0] = source[position]
            block[1] = source[position + 1]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so each round
            // mixes in a different value. It ends at -589824, which is well inside Int range.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val right = block[1]
                // First half-round: the left char is mixed with sum and with its own value shifted
                // left by 4 plus a char derived from firstShiftKey. The round method then combines
                // right, this mix, the left char shifted right by 5 and firstMixKey into the new
                // right char.
                val firstMix = (block[0].code + sum) xor
                    ((block[0].code shl 4) + (firstShiftKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val firstShift = block[0].code ushr 5
                val values = ReflectionCache.values
                try {
                    // Resolved once by reflection and cached under this fixed key in
                    // ReflectionCache.values. Every later round reuses the cached method.
                    var roundFunction = values[-1908366260]
                    if (roundFunction == null) {
                        val owner = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 3013,
                            45 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        roundFunction = owner.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        values[-1908366260] = roundFunction
                    }
                    block[1] = (roundFunction as Method).invoke(
                        null, right.code, firstMix, firstShift, firstMixKey.code
                    ) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the method's own error in InvocationTargetException, so
                    // the cause is rethrown when there is one.
                    throw e.cause ?: e
                }
                // Second half-round mirrors the first: it uses the freshly computed right char and
                // the second key pair to produce the new left char.
                val left = block[0]
                val secondMix = (block[1].code + sum) xor
                    ((block[1].code shl 4) + (secondShiftKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val secondShift = block[1].code ushr 5
                try {
                    // Same cache key as the first half-round, so both halves call one method,
                    // loaded by whichever runs first.
                    var roundFunction = values[-1908366260]
                    if (roundFunction == null) {
                        val owner = ReflectionCache.loadClass(
                            3013 - TextUtils.indexOf("", ""),
                            45 - KeyEvent.keyCodeFromString(""),
                            (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar()
                        ) as Class<*>
                        roundFunction = owner.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        values[-1908366260] = roundFunction
                    }
                    block[0] = (roundFunction as Method).invoke(
                        null, left.code, secondMix, secondShift, secondMixKey.code
                    ) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sum -= 40503
                round++
            }
            // The pair is written back at the offset it was read from, so the output keeps the
            // input's pair order.
            val offset = state.index
            result[offset] = block[0]
            result[offset + 1] = block[1]
            try {
                val values = ReflectionCache.values
                // A second cached reflective method moves state on to the next pair. Without this
                // call the outer loop would not end.
                var step = values[-1606477812]
                if (step == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    step = (ReflectionCache.loadClass(
                        211 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1),
                        45 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (Process.getGidForName("") + 56464).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values[-1606477812] = step
                }
                (step as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars of the result are kept.
        return String(result, 0, length)
    }

    // Builds a reflective member name from the name table.
    private fun decodeName(seed: Short, length: Short, start: Int): String {
        // With the arguments decode passes (0, 0, 0), position is 4, value is 103 and size is 1.
        // The loop then writes one byte and returns before reading the table.
        var position = 4 - start * 4
        var value = 103 - seed * 3
        val table = nameTable
        val size = 1 - length * 4
        val bytes = ByteArray(size)
        var index: Int
        // With a null table, value is lowered by the start position and the position moves on by
        // one. Both branches start writing at index 0.
        if (table == null) {
            var next = position
            next++
            value += -position
            position = next
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            // Each byte is the running value. The next one is found by subtracting the table byte
            // at the current position.
            bytes[index] = value.toByte()
            if (next == size) {
                // Bytes are widened as unsigned values, so each byte maps to one char with a code
                // from 0 to 255.
                return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            val delta = table!![position]
            position++
            value += -delta
            index = next
        }
    }

}
