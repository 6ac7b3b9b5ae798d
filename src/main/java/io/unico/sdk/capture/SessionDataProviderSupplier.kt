/*
 * Gives back the SessionDataProvider registered with the ServiceLocator each time the object is
 * invoked as a Function0. invoke hands off to resolveProvider, which casts the resolved instance.
 * When the locator has none, it throws NotImplementedError: the provider's simple name followed by
 * text from decode. decode runs a 16-round cipher over pairs of chars with the four key chars,
 * calling a static method found by reflection and cached in ReflectionCache.values; methodName
 * builds that method's name from byteTable. The init block sets the table and keys before either
 * runs, and every counter step wraps mod 128, so counters stay in 0..127.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

/**
 * Resolves the registered [SessionDataProvider]; its error message is stored encoded
 * and decoded on demand.
 */
internal object SessionDataProviderSupplier : Function0<SessionDataProvider> {
    /**
     * Bytes that methodName adds to its running value, one for each name char after the first;
     * initTable sets it.
     */
    private var byteTable: ByteArray? = null
    private var tableSeed = 0

    // Block cipher key parts.
    private var key0 = '\u0000'
    private var key1 = '\u0000'
    private var key2 = '\u0000'
    private var key3 = '\u0000'

    // Counters driving the parity checks below.
    private var decodeCounter = 0
    private var decodeCounterMirror = 0
    private var callCounter = 0
    private var callCounterMirror = 0

    /**
     * Runs before any other member, so the table and keys are in place before the first invoke;
     * the counters start at 0 and 1.
     */
    init {
        initTable()
        decodeCounter = 0
        decodeCounterMirror = 1
        callCounter = 0
        callCounterMirror = 1
        initKeys()
        val step = callCounterMirror + 25
        callCounter = step % 128
        if ((if (step % 2 != 0) 0 else 1) != 1) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 88 / 0
        }
    }

    /**
     * Fixed key values: decode adds key0 and key2, after a fixed transform, as terms, and passes
     * key1 and key3 straight to the reflected round method.
     */
    private fun initKeys() {
        key2 = '\uba2b'
        key3 = '\u428b'
        key0 = '\uf647'
        key1 = '\u2c77'
    }

    private fun initTable() {
        byteTable = byteArrayOf()
        tableSeed = 100
    }

    /**
     * Steps callCounterMirror before the lookup and callCounter after it, so one call moves both
     * counters; resolveProvider's result is returned unchanged.
     */
    override fun invoke(): SessionDataProvider {
        val step = callCounter + 19
        callCounterMirror = step % 128
        val provider = resolveProvider()
        val next = callCounterMirror + 77
        callCounter = next % 128
        return provider
    }

    /**
     * Both branches ask the ServiceLocator for SessionDataProvider and set missing only when the
     * lookup gives null.
     */
    fun resolveProvider(): SessionDataProvider {
        val step = callCounter + 121
        callCounterMirror = step % 128
        val instance: Any?
        val missing: Boolean
        if ((if (step % 2 == 0) 77 else 18) != 77) {
            instance = ServiceLocator.resolve(SessionDataProvider::class)
            missing = (if (instance != null) 4 else 40) == 40
        } else {
            instance = ServiceLocator.resolve(SessionDataProvider::class)
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 4 / 0
            missing = (if (instance != null) 74 else 57) == 57
        }
        // The resolved instance is cast without a type check, so a registration of another type
        // fails here with ClassCastException.
        if (!missing) {
            val provider = instance as SessionDataProvider
            val next = callCounterMirror + 111
            callCounter = next % 128
            return provider
        }
        // No provider is registered, so the error names the missing type and appends decoded text;
        // intern lets equal messages share one String instance.
        val simpleName = SessionDataProvider::class.simpleName
        val length = 28 - View.getDefaultSize(0, 0)
        throw NotImplementedError(simpleName + decode("", length).intern())
    }

    // Decodes pairs of chars with 16 reflective rounds per pair, keeping the first [length] chars.
    private fun decode(encoded: String, length: Int): String {
        // decodeCounter and decodeCounterMirror are stepped on entry, in every round and on exit,
        // each wrapped mod 128.
        val start = decodeCounter + 71
        decodeCounterMirror = start % 128
        val source = encoded.toCharArray()
        val state = CipherState()
        val output = CharArray(source.size)
        state.index = 0
        val block = CharArray(2)
        // Reads two chars per step, so encoded must have an even length, or source[state.index +
        // 1] throws ArrayIndexOutOfBoundsException.
        while (state.index < source.size) {
            block[0] = source[state.index]
            block[1] = source[state.index + 1]
            // sum starts at 58224 and drops by 40503 per round, so the second round uses 17721 and
            // the third -22782.
            var sum = 58224
            val roundStart = decodeCounter + 1
            decodeCounterMirror = roundStart % 128
            var round = 0
            while (round < 16) {
                val second = block[1]
                // The new second char comes from the reflected method. It gets four inputs: the
                // old second char; the first char plus sum, XOR the first char shifted left 4 plus
                // a key0-derived char; the first char shifted right 5; and key1.
                val mixedFirst = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (key0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shiftedFirst = block[0].code ushr 5
                val keyFirst = key1
                val values = ReflectionCache.values
                try {
                    val args = arrayOf<Any?>(second.code, mixedFirst, shiftedFirst, keyFirst.code)
                    // The method is looked up once under the key -1908366260, then reused by both
                    // halves, every round and later calls.
                    var method = values.get(-1908366260)
                    if (method == null) {
                        val classId = TextUtils.indexOf("", "", 0, 0) + 3013
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 44,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                        values.put(-1908366260, method)
                    }
                    block[1] = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the target's exceptions in InvocationTargetException;
                    // rethrowing the cause passes the original exception to the caller.
                    throw e.cause ?: e
                }
                // The second half mirrors the first with key2 and key3, and its result replaces
                // block[0], so each round updates both chars in turn.
                val first = block[0]
                val mixedSecond = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (key2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shiftedSecond = block[1].code ushr 5
                val keySecond = key3
                try {
                    val args = arrayOf<Any?>(first.code, mixedSecond, shiftedSecond, keySecond.code)
                    var method = values.get(-1908366260)
                    if (method == null) {
                        val classId = 3013 - (KeyEvent.getMaxKeyCode() shr 16)
                        val nameId = (ViewConfiguration.getEdgeSlop() shr 16) + 45
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            nameId,
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                        values.put(-1908366260, method)
                    }
                    block[0] = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sum -= 40503
                round++
                val roundEnd = decodeCounterMirror + 65
                decodeCounter = roundEnd % 128
            }
            val position = state.index
            // Output positions match input positions, one output char per encoded char.
            output[position] = block[0]
            output[position + 1] = block[1]
            // Advances the decode position.
            try {
                // The reflected method cached under -1606477812 receives the state twice. It is
                // what moves state.index on, because nothing else in the loop changes it.
                val args = arrayOf<Any?>(state, state)
                val values = ReflectionCache.values
                var method = values.get(-1606477812)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 211,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 45,
                        (56463 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values.put(-1606477812, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps the first length chars; a length above the encoded length makes the String
        // constructor throw IndexOutOfBoundsException.
        val decoded = String(output, 0, length)
        val end = decodeCounterMirror + 13
        decodeCounter = end % 128
        return decoded
    }

    // Rebuilds a reflective method name from the byte table.
    private fun methodName(first: Short, second: Short, third: Short): String {
        // The name has second * 4 + 1 chars. The first is first * 3 + 103, and each later char
        // adds the next table byte, read from offset 4 - third * 3. With second = 1, for example,
        // the name has five chars and reads four table bytes.
        val size = second * 4 + 1
        var value = first * 3 + 103
        val table = byteTable
        var offset = 4 - third * 3
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        // With no table, a one-char name is still returned before any table read; a longer name
        // throws NullPointerException at table!!.
        if (table == null) {
            value = last + offset
            offset++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            // Values wrap to a byte, so a running value of 300 is stored as 44.
            bytes[index] = value.toByte()
            val nextIndex = index + 1
            if (index == last) {
                // Each byte is read as unsigned, 0..255, and becomes one char, so byte -1 gives
                // char 255.
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            val b = table!![offset]
            offset++
            index = nextIndex
            value = b + value
        }
    }
}
