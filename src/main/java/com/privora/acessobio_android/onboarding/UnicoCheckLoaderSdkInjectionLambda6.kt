/*
 * Resolves a DocumentItemStore through ServiceLocator when invoked as a no-argument function, and
 * returns it as an ItemStore; when nothing is registered it takes an error path that ends in a
 * throw. Int counters shared by every method are stepped modulo 128 on each call, and their parity
 * picks which branch runs. decryptString turns character inputs into a string by calling helper
 * methods that it resolves by reflection and caches by numeric id; decodeName supplies those
 * helpers' names from encodedData. The init block runs initData and initKeys first, so the table
 * and key fields are set before any decoding.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.DocumentItemStore
import io.unico.sdk.capture.ItemStore
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

/**
 * Implements Function0, so it can be passed where a () -> Any? factory is expected and run with
 * invoke().
 */
internal object UnicoCheckLoaderSdkInjectionLambda6 : Function0<Any?> {

    /**
     * Byte table that decodeName reads; initData sets it.
     */
    private var encodedData: ByteArray? = null
    private var dataKey: Int = 0
    /**
     * Key fields set by initKeys; decryptString xors each with the same 64-bit constant and folds
     * it into every char it produces.
     */
    private var keyChar: Char = '\u0000'
    private var keyLong: Long = 0L
    private var keyInt: Int = 0

    /**
     * Branch counters kept in 0..127 by the % 128 steps; only their parity at each check matters.
     */
    private var flipCounterA = 0
    private var flipCounterB = 1
    private var flipCounterC = 0
    private var flipCounterD = 1

    init {
        initData()
        initKeys()
        // With flipCounterC still 0, seed is 111, so flipCounterD becomes 111 and the odd seed
        // skips the throw.
        val seed = flipCounterC + 111
        flipCounterD = seed % 128
        if (seed % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string into out[0]; helper methods are resolved reflectively and cached by id.
    private fun decryptString(
        p1: Int, p2: Char, p3: String?, p4: String?, p5: String?, out: Array<Any?>
    ) {
        // p3, p4 and p5 must be non-null because of the !! below; p3 needs at least three chars,
        // since index 2 is written before the loop.
        val p5Chars = p5?.toCharArray()
        val p4Chars = if (p4 == null) {
            null
        } else {
            flipCounterA = (flipCounterB + 55) % 128
            p4.toCharArray()
        }
        val p3Chars = if (p3 != null) {
            flipCounterB = (flipCounterA + 113) % 128
            p3.toCharArray()
        } else {
            null
        }

        val state = CipherState()

        val p5Len = p5Chars!!.size
        val mixChars = CharArray(p5Len)
        val p3Len = p3Chars!!.size
        val keyChars = CharArray(p3Len)

        System.arraycopy(p5Chars, 0, mixChars, 0, p5Len)
        System.arraycopy(p3Chars, 0, keyChars, 0, p3Len)

        // Seeds the rounds: the first mix char is xored with p2 and the third key char is shifted
        // by p1.
        mixChars[0] = (mixChars[0].code xor p2.code).toChar()
        keyChars[2] = (keyChars[2].code + p1).toChar()

        val p4Len = p4Chars!!.size
        // The output has exactly one char per char of p4, and an empty p4 skips the loop.
        val result = CharArray(p4Len)

        state.position = 0

        // Each pass writes the output char at state.position and advances it by one; CipherState
        // carries that position and the outputChar between the reflected helpers.
        while (state.position < p4Len) {
            var firstIndex = 0
            var secondIndex = 0
            try {
                // The helper Method is looked up by id first; only on a miss is its class loaded
                // and its name decoded, and it is then stored under the same id for later passes.
                var lookup: Any? = ReflectionCache.values.get(-1733323225)
                if (lookup == null) {
                    val clazz = ReflectionCache.loadClass(
                        1767 - View.MeasureSpec.getSize(0),
                        ExpandableListView.getPackedPositionChild(0L) + 53,
                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toShort(), zero.toShort(), name)
                    lookup = clazz.getMethod(name[0] as String, Any::class.java)
                    ReflectionCache.values.put(-1733323225, lookup)
                }
                // Both helpers read state and return indices into keyChars and mixChars, so their
                // results must stay within those arrays' bounds.
                firstIndex = (lookup as Method).invoke(null, state) as Int

                var secondLookup: Any? = ReflectionCache.values.get(351683580)
                if (secondLookup == null) {
                    val first = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1976
                    val second = 35 - Color.blue(0)
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val clazz = ReflectionCache.loadClass(
                        first,
                        second,
                        (58425 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toShort(), (zero + 5).toByte().toShort(), name)
                    secondLookup = clazz.getMethod(name[0] as String, Any::class.java)
                    ReflectionCache.values.put(351683580, secondLookup)
                }
                secondIndex = (secondLookup as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause surfaces the original exception.
                throw e.cause ?: e
            }

            // position % 4 cycles through the first four mix chars, so p5 needs at least as many
            // chars as the smaller of four and p4's length.
            val mixed = mixChars[state.position % 4].code * 32718
            val keyValue = keyChars[firstIndex]
            try {
                var lookup: Any? = ReflectionCache.values.get(1203819248)
                if (lookup == null) {
                    val clazz = ReflectionCache.loadClass(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 1726,
                        TextUtils.indexOf("", '0', 0, 0) + 42,
                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 27416).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toShort(), (zero.toInt() or 7).toByte().toShort(), name)
                    lookup = clazz.getMethod(name[0] as String, Any::class.java, Integer.TYPE, Integer.TYPE)
                    ReflectionCache.values.put(1203819248, lookup)
                }
                (lookup as Method).invoke(null, state, mixed, keyValue.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val secondMixed = mixChars[secondIndex].code * 32718
            val secondKeyValue = keyChars[firstIndex]
            val nextChar: Char
            try {
                var lookup: Any? = ReflectionCache.values.get(-439014654)
                if (lookup == null) {
                    val clazz = ReflectionCache.loadClass(
                        175 - KeyEvent.keyCodeFromString(""),
                        36 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        (-16777216 - Color.rgb(0, 0, 0)).toChar()
                    ) as Class<*>
                    lookup = clazz.getMethod("", Integer.TYPE, Integer.TYPE)
                    ReflectionCache.values.put(-439014654, lookup)
                }
                nextChar = (lookup as Method).invoke(null, secondMixed, secondKeyValue.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Both arrays are updated in place, so later passes see the chars that this pass
            // wrote.
            keyChars[secondIndex] = nextChar
            mixChars[secondIndex] = state.outputChar

            val current = state.position
            val source = p4Chars[current]
            // The updated mix char is xored with the p4 char and the three key terms; keyInt and
            // keyChar are narrowed to Int and Char before folding, and the final toInt().toChar()
            // keeps the low 16 bits.
            result[current] = ((mixChars[secondIndex].code xor source.code).toLong() xor
                    (keyLong xor 0x5eeba1885aae9ad8L) xor
                    (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor
                    (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            state.position = current + 1
        }

        // The result travels through out[0] because the method returns Unit; callers pass a
        // one-element array.
        out[0] = String(result)
    }

    /**
     * Must run before decryptString, which the init block ensures.
     */
    private fun initKeys() {
        keyLong = 6839738066101246680L
        keyInt = 1521392344
        keyChar = '\uf608'
    }

    fun resolveItemStore(): ItemStore {
        val entry = flipCounterD + 105
        flipCounterC = entry % 128
        // A non-null result is cast to DocumentItemStore and returned.
        val found = ServiceLocator.resolve(DocumentItemStore::class)
        if (found != null) {
            val check = flipCounterC + 117
            flipCounterD = check % 128
            if (check % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 61 / 0
            }
            return found as DocumentItemStore
        }

        // Reached only when ServiceLocator has no DocumentItemStore; the error text starts with
        // the class's simple name.
        val simpleName = DocumentItemStore::class.simpleName
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The sign of the long timeout maps to -1, 0 or 1, and the subtraction shifts that to -2,
        // -1 or 0 for p1.
        val offset = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1
        val mask = (TextUtils.indexOf("", "", 0, 0) + 8060).toChar()
        val out = arrayOfNulls<Any>(1)
        decryptString(offset, mask, "\u0000\u0000\u0000\u0000", "", "", out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Traced from the values init leaves: entry is 198 (even), resolveItemStore moves flipCounterD
     * to 77, then check is 150 (even), so the first call returns the store.
     */
    override fun invoke(): Any? {
        val entry = flipCounterD + 87
        flipCounterC = entry % 128
        if (entry % 2 == 0) {
            val result = resolveItemStore()
            val check = flipCounterD + 73
            flipCounterC = check % 128
            if (check % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        resolveItemStore()
        throw NullPointerException()
    }

    // Builds a reflective method name from encodedData into out[0].
    private fun decodeName(first: Byte, second: Short, third: Short, out: Array<Any?>) {
        // With second = 0 the length is 1, so the loop writes one byte from third + 113 and
        // returns before reading data; that is how an empty encodedData still yields a name.
        var value = third + 113
        // index starts at 3 - 3 * first and is advanced before each read, so with first = 0
        // reading would begin at index 4.
        var index = 3 - first * 3
        val length = 1 - second * 4
        val data = encodedData
        val bytes = ByteArray(length)
        var position = -1
        val last = length - 1
        // With no table, the starting value is raised by last.
        if (data == null) {
            value = last + value
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            index++
            if (position == last) {
                // The String constructor that takes a high byte gets 0 here, so each byte becomes
                // one char in the range 0..255.
                @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            // Each later byte is the previous value plus the next table entry, so names are stored
            // as running differences.
            value += data!![index]
        }
    }

    /**
     * Called from init before initKeys.
     */
    private fun initData() {
        encodedData = ByteArray(0)
        dataKey = 121
    }
}
