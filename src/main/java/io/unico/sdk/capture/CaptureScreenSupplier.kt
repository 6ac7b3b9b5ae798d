/*
 * Supplies a CaptureScreen when invoked: invoke delegates to initCaptureScreen, which looks up a
 * CaptureScreenDependency in ServiceLocator and wraps it in DefaultCaptureScreen. When nothing is
 * registered, it appends text produced by decodeString to the dependency's simple name and throws
 * NotImplementedError. decodeString turns each entry of encodedChars into a character through
 * methods loaded from ReflectionCache and stored in its shared map under integer keys, so each
 * lookup happens once. decodeName builds those method names from decodeTable. Both helpers read
 * fields that the object's init sets, so init must finish before any decoding.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object CaptureScreenSupplier : () -> CaptureScreen {
    /**
     * Byte source for decodeName; a null table sends decodeName down its other branch.
     */
    private var decodeTable: ByteArray? = null
    private var decodeSeed: Int = 0
    /**
     * Passed as the third argument of the per-character reflective call in decodeString.
     */
    private var charKey: Long = 0L
    /**
     * Lateinit, so initKeys must run before decodeString reads it at offset plus index.
     */
    private lateinit var encodedChars: CharArray
    private var decodeCounter: Int = 0
    private var decodeCounterNext: Int = 0
    private var invokeCounter: Int = 0
    private var invokeCounterNext: Int = 0

    init {
        decodeSeed = 0
        // Runs before initKeys, so decodeSeed and decodeTable are ready for any later decodeName
        // call.
        initDecodeTable()
        decodeCounter = 0
        decodeCounterNext = 1
        invokeCounter = 0
        invokeCounterNext = 1
        initKeys()
        val step = invokeCounter + 103
        invokeCounterNext = step % 128
        if (step % 2 == 0) {
            val trap = 33 / 0
        }
    }

    private fun initKeys() {
        encodedChars = CharArray(0)
        charKey = -2706320101024994619L
    }

    private fun initDecodeTable() {
        decodeTable = ByteArray(0)
        decodeSeed = 243
    }

    /**
     * Returns whatever initCaptureScreen gives, and updates the counters modulo 128 around the
     * call.
     */
    override fun invoke(): CaptureScreen {
        val step = invokeCounter + 61
        invokeCounterNext = step % 128
        val captureScreen = initCaptureScreen()
        val nextStep = invokeCounterNext + 93
        invokeCounter = nextStep % 128
        if (nextStep % 2 == 0) {
            return captureScreen
        }
        val trap = 9 / 0
        return captureScreen
    }

    // Wraps the registered dependency; fails when none has been registered.
    fun initCaptureScreen(): CaptureScreen {
        // A null result means no dependency is registered, which leads to the error path below.
        val internalValue = ServiceLocator.resolve(CaptureScreenDependency::class)
        if (internalValue != null) {
            val dependency = internalValue as CaptureScreenDependency
            return DefaultCaptureScreen(dependency)
        }
        val simpleName = CaptureScreenDependency::class.simpleName
        val key = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 14000).toChar()
        val offset = 106 - View.combineMeasuredStates(0, 0)
        val length = ((Process.getThreadPriority(0) + 20) shr 6) + 28
        // One-slot output array that decodeString fills with the decoded String.
        val out = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, out)
        val message = simpleName + (out[0] as String).intern()
        // Throwing here means a caller never receives a half-built screen when the dependency is
        // missing.
        throw NotImplementedError(message)
    }

    // Decodes an encoded string through helpers resolved and cached by reflection.
    private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // The state is shared with the reflective advance call, and only that call moves
        // state.index forward, so each loop depends on it to terminate.
        val state = CipherState()
        // Holds one decoded value per position until the second phase turns them into chars.
        val codes = LongArray(length)
        state.index = 0
        val step = decodeCounter + 77
        decodeCounterNext = step % 128
        var error: Throwable
        outer@ while (true) {
            val index = state.index
            // Once every position is decoded, the index is reset and a second pass converts codes
            // to chars.
            if (index >= length) {
                val chars = CharArray(length)
                state.index = 0
                while (true) {
                    val charIndex = state.index
                    if (charIndex >= length) {
                        out[0] = String(chars)
                        return
                    }
                    // Each long is cut to an Int and then to a char, so only its low 16 bits
                    // survive.
                    chars[charIndex] = codes[charIndex].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache: MutableMap<Any?, Any?> = ReflectionCache.values
                        // A cache miss loads the owner class and method once, then stores it under
                        // the same key for later calls.
                        var method = cache[-895814892]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionCache.loadClass(
                                640 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 45,
                                (ImageFormat.getBitsPerPixel(0) + 12842).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val lengthSeed: Byte = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), lengthSeed, lengthSeed.toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-895814892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        // Any failure ends both loops and goes to the rethrow logic after the
                        // outer loop.
                        error = e
                        break@outer
                    }
                    val nextStep = decodeCounterNext + 39
                    decodeCounter = nextStep % 128
                }
            }
            // offset plus index must stay inside encodedChars, or the read throws.
            val encoded = encodedChars[offset + index]
            val cache: MutableMap<Any?, Any?>
            val code: Long
            try {
                val args = arrayOf<Any?>(encoded.code)
                cache = ReflectionCache.values
                var method = cache[-885876667]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        376 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                        36 - (ViewConfiguration.getTapTimeout() shr 16),
                        (31242 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                    ) as Class<*>
                    val seed = (decodeSeed and 5).toByte()
                    val lengthSeed = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), lengthSeed, lengthSeed.toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-885876667] = method
                }
                // The reflective result is unboxed as a Long, so the target must return a long.
                code = (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                error = e
                break@outer
            }
            val position = state.index.toLong()
            val keySeed = charKey
            val decoded: Long
            try {
                // Argument order is code, position, charKey and key, matching the long, long, long
                // and int parameter types declared below.
                val args = arrayOfNulls<Any>(4)
                args[3] = key.code
                args[2] = keySeed
                args[1] = position
                args[0] = code
                var method = cache[1900452394]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        63 - TextUtils.indexOf("", '0', 0),
                        TextUtils.indexOf("", '0') + 40,
                        (TextUtils.indexOf("", '0', 0) + 1).toChar()
                    ) as Class<*>
                    val parameterTypes = arrayOfNulls<Class<*>>(4)
                    val longType = Long::class.javaPrimitiveType
                    parameterTypes[0] = longType
                    parameterTypes[1] = longType
                    parameterTypes[2] = longType
                    parameterTypes[3] = Int::class.javaPrimitiveType
                    method = owner.getMethod("", *parameterTypes)
                    cache[1900452394] = method
                }
                decoded = (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                error = e
                break@outer
            }
            // Stored at the same index that was read, before the advance call moves the state on.
            codes[index] = decoded
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = cache[-895814892]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.loadClass(
                        641 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                        Process.getGidForName("") + 46,
                        (12840 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    val lengthSeed: Byte = seed
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), lengthSeed, lengthSeed.toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-895814892] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                error = e
                break@outer
            }
        }
        // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so the
        // cause is rethrown to show the underlying failure.
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        // Reached only when the failure had no cause, for example one raised during class or
        // method lookup.
        throw error
    }

    // Builds a short name from the decode table, each byte derived from the previous one.
    private fun decodeName(seed: Int, lengthSeed: Byte, indexSeed: Int, out: Array<Any?>) {
        val table = decodeTable
        // The table is read from indexSeed times 4 plus 4 onward; with indexSeed 0 reading starts
        // at 4.
        var position = indexSeed * 4 + 4
        val start = 104 - seed * 6
        // The output length is 1 minus twice lengthSeed; with lengthSeed 0 this gives one byte,
        // and the method returns right after writing start.
        var value = 1 - lengthSeed * 2
        val bytes = ByteArray(value)
        run decode@{
            val length: Int
            var delta: Int
            var written: Int
            if (table == null) {
                length = value
                delta = position
                written = 0
            } else {
                // The first byte is always start; each later byte is the previous value minus the
                // table entry read just before it.
                bytes[0] = start.toByte()
                written = 1
                if (written == value) {
                    return@decode
                }
                // Only reached for names longer than one byte, so a one-byte name never reads the
                // table.
                delta = table[position].toInt()
                length = value
                value = start
            }
            while (true) {
                position++
                value += -delta
                bytes[written] = value.toByte()
                written++
                if (written == length) {
                    break
                }
                // Reads the entry for the next step after position has already advanced past the
                // previous one.
                delta = table!![position].toInt()
            }
        }
        // The hibyte constructor with 0 maps each byte to the char with the same low eight bits,
        // so no charset decoding takes place.
        out[0] = java.lang.String(bytes, 0).toString()
    }
}
