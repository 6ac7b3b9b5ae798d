/*
 * Builds StateHolder instances when invoked as a function. createSetup resolves seven dependencies
 * from DependencyLocator in a fixed order, passes them to the StateHolder constructor, and stops
 * with NotImplementedError naming the first type that does not resolve. That error text ends with
 * a suffix from decrypt, which runs each input char through cipher methods found by reflection and
 * cached in ReflectionCache.values. decodeName rebuilds those method names from encodedNames.
 * Object initialization sets encodedNames and cipherSeed before any call, and every invoke and
 * decrypt call rewrites shared mod-128 counters.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import java.lang.reflect.Method
import io.unico.sdk.capture.StateHolder as CaptureSetup

internal object StateHolderFactory : () -> CaptureSetup {
    // Source bytes for the reflective method names built by decodeName.
    private var encodedNames: ByteArray? = null
    private var nameSeed = 0
    /**
     * XOR key for decrypt, combined with a fixed constant before it masks each mixed value;
     * initKey sets it during init.
     */
    private var cipherSeed = 0L
    private var decryptCounter = 0
    private var decryptTrace = 0
    private var invokeCounter = 0
    private var invokeTrace = 0

    /**
     * Runs once when the object is first used, so encodedNames and cipherSeed are set before
     * createSetup or decrypt can read them.
     */
    init {
        initEncodedData()
        decryptCounter = 0
        decryptTrace = 1
        invokeCounter = 0
        invokeTrace = 1
        initKey()
        // Leaves invokeTrace at (0 + 79) % 128 = 79 for the first invoke.
        val next = invokeCounter + 79
        invokeTrace = next % 128
    }

    override fun invoke(): CaptureSetup {
        // On the first call, invokeTrace 79 gives next 90, which is stored as invokeCounter and is
        // even, so the first branch builds the setup.
        val next = invokeTrace + 11
        invokeCounter = next % 128
        val setup: CaptureSetup
        if (next % 2 == 0) {
            setup = createSetup()
        } else {
            setup = createSetup()
            val unused = 39 / 0
        }
        return setup
    }

    /**
     * Each call resolves anew and returns a fresh StateHolder; nothing is cached here.
     */
    fun createSetup(): CaptureSetup {
        val out = arrayOfNulls<Any>(1)
        // The suffix is decoded before any resolution, so every error message below can use it.
        decrypt("", 62897 - Gravity.getAbsoluteGravity(0, 0), out)
        val suffix = (out[0] as String).intern()
        // The order only decides which missing type gets reported: the first null ends the call.
        val horizontalThumb = DependencyLocator.resolve(setHorizontalScrollbarThumbDrawable::class)
            ?: throw NotImplementedError(setHorizontalScrollbarThumbDrawable::class.simpleName + suffix)
        val fadingEdge = DependencyLocator.resolve(setFadingEdgeLength::class)
            ?: throw NotImplementedError(setFadingEdgeLength::class.simpleName + suffix)
        val horizontalFadingEdge = DependencyLocator.resolve(getHorizontalFadingEdgeLength::class)
            ?: throw NotImplementedError(getHorizontalFadingEdgeLength::class.simpleName + suffix)
        val scrollbarWidth = DependencyLocator.resolve(getVerticalScrollbarWidth::class)
            ?: throw NotImplementedError(getVerticalScrollbarWidth::class.simpleName + suffix)
        val verticalFadingEdge = DependencyLocator.resolve(getVerticalFadingEdgeLength::class)
            ?: throw NotImplementedError(getVerticalFadingEdgeLength::class.simpleName + suffix)
        val cipherKeys = DependencyLocator.resolve(CipherKeySource::class)
            ?: throw NotImplementedError(CipherKeySource::class.simpleName + suffix)
        val restoreState = DependencyLocator.resolve(onRestoreInstanceState::class)
            ?: throw NotImplementedError(onRestoreInstanceState::class.simpleName + suffix)
        // Each resolved value is cast to its parameter type; a mismatched registration raises
        // ClassCastException here.
        return CaptureSetup(
            horizontalThumb as setHorizontalScrollbarThumbDrawable,
            fadingEdge as setFadingEdgeLength,
            horizontalFadingEdge as getHorizontalFadingEdgeLength,
            scrollbarWidth as getVerticalScrollbarWidth,
            verticalFadingEdge as getVerticalFadingEdgeLength,
            cipherKeys as CipherKeySource,
            restoreState as onRestoreInstanceState
        )
    }

    /**
     * Called from init, where it sets the name bytes and nameSeed.
     */
    internal fun initEncodedData() {
        encodedNames = byteArrayOf()
        nameSeed = 29
    }

    internal fun initKey() {
        cipherSeed = 4967485998685146005L
    }

    // Decodes a string through reflectively loaded cipher steps; the result is stored in out[0].
    private fun decrypt(encoded: String?, key: Int, out: Array<Any?>) {
        // On the first call, decryptCounter 0 gives start 121, which is odd, so decoding proceeds
        // with decryptTrace 121; adding 15 then gives 136 and sets decryptCounter to 8.
        val start = decryptCounter + 121
        var trace = start % 128
        decryptTrace = trace
        if (start % 2 == 0) {
            throw NullPointerException()
        }
        val chars: CharArray?
        if (encoded != null) {
            trace += 15
            decryptCounter = trace % 128
            if (trace % 2 != 0) {
                chars = encoded.toCharArray()
                val unused = 96 / 0
            } else {
                chars = encoded.toCharArray()
            }
        } else {
            chars = null
        }
        // A null encoded text fails here with NullPointerException, so an encoded string is
        // required.
        val source = chars!!
        val state = CipherState()
        // The key travels in the shared CipherState, so the reflected step methods can read it
        // alongside the index.
        state.key = key
        val length = source.size
        val decoded = LongArray(length)
        state.index = 0
        // The loop never increments state.index itself; it ends only if the second reflected
        // method, invoked with the state, moves index to the end.
        while (state.index < source.size) {
            val index = state.index
            val ch = source[index]
            val cache = ReflectionCache.values
            val mixed = try {
                // Methods are loaded once and kept in ReflectionCache.values under fixed keys, so
                // later chars and calls reuse them.
                var method = cache.get(-811286927)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3114 - MotionEvent.axisFromString(""),
                        (Process.getThreadPriority(0) + 20 shr 6) + 61,
                        (33776 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    ) as Class<*>).getMethod("", Integer.TYPE, Any::class.java, Any::class.java)
                    cache.put(-811286927, method)
                }
                (method as Method).invoke(null, ch.code, state, state) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception; rethrowing its cause surfaces the
                // original error.
                throw e.cause ?: e
            }
            // The mixed Long is XORed with cipherSeed combined with a fixed constant.
            decoded[index] = mixed xor (cipherSeed xor 0x77e3debc8dcd6632L)
            try {
                var method = cache.get(2103397338)
                if (method == null) {
                    val classIndex = (Process.myTid() shr 22) + 2246
                    val classLength = 49 - Drawable.resolveOpacity(0, 0)
                    val sign = TypedValue.complexToFloat(0)
                    val type = ReflectionCache.loadClass(
                        classIndex,
                        classLength,
                        (if (sign > 0.0f) 1 else if (sign == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(2103397338, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val output = CharArray(length)
        state.index = 0
        // Narrows each Long to a char: toInt keeps the low 32 bits and toChar keeps the low 16, so
        // 0x10041 becomes char code 0x41.
        while (state.index < source.size) {
            val index = state.index
            output[index] = decoded[index].toInt().toChar()
            try {
                val cache = ReflectionCache.values
                // This uses the same cache key as the first loop, so the method loaded there is
                // reused.
                var method = cache.get(2103397338)
                if (method == null) {
                    val classIndex = 2246 - (Process.getThreadPriority(0) + 20 shr 6)
                    val classLength = View.MeasureSpec.getSize(0) + 49
                    val sign = PointF.length(0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        classIndex,
                        classLength,
                        (if (sign > 0.0f) 1 else if (sign == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(2103397338, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = decryptCounter + 119
            decryptTrace = next % 128
        }
        out[0] = String(output)
    }

    // Builds a method name from encodedNames; the result is stored in out[0].
    private fun decodeName(offset: Short, length: Byte, shift: Byte, out: Array<Any?>) {
        // value seeds the first byte from offset; position starts at 3 - shift * 2 and is bumped
        // before each read of encodedNames.
        var value = offset * 2 + 121
        var position = 3 - shift * 2
        val source = encodedNames
        // With length 0, size is 1, so the loop stores one byte and returns on its first pass
        // without reading encodedNames, which is how decrypt calls it.
        val size = length * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0
        if (source == null) {
            value = -last + position
        }
        while (true) {
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                // High byte 0: every byte becomes one Latin-1 char.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value = -source!![position] + value
        }
    }
}
